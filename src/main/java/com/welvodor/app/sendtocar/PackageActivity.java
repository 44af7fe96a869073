/*
 * Base activity that makes sure a companion service package is installed and bound, then hands
 * sound playback to that service and shows a progress dialog while the service reports playback.
 * On each resume it either installs the APK bundled in assets or, if not yet connected, binds to
 * the service by its action string. The connection callback stores the proxy and registers
 * mCallback, whose play-state reports open and close the dialog. Subclasses get the shared
 * SendToCar engine, play PCM samples through StartPlaySound, and switch screens with
 * ChangeActivity, which unregisters and unbinds before finishing.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.welvodor.app.service.aidl.IMandoService;
import com.welvodor.app.service.aidl.IMandoServiceCallback;
import com.welvodor.library.log.AppLog;
import com.welvodor.library.util.Convert;
import com.soldatra.lib.SendToCar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class PackageActivity extends Activity{
	
	/**
	 * Static, so the first instance to reach onCreate builds the engine and every later instance
	 * of any subclass shares it.
	 */
	private static SendToCar mEngine;
	
	/**
	 * Keeps onResume from binding a second time; set when the service connects and cleared when it
	 * disconnects.
	 */
	private boolean mIsServiceConnected = false;
	private IMandoService mService;
	private static boolean mMode = false;
	
	private ProgressDialog	mProgressDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(mEngine == null)
			mEngine = new SendToCar(this);
	}
	
	@Override
	protected void onResume() {

		// If the package is missing, this resume only starts the installer and does not bind;
		// binding happens on a later resume, once the installed check passes.
		try {
			if(!isInstalledService()){
				InstallServicePackage();
			}else{
				if(!mIsServiceConnected){
					// BIND_AUTO_CREATE starts the service if it is not already running.
					bindService(new Intent("com.welvodor.app.service.aidl.IMandoService"), mConnection, Context.BIND_AUTO_CREATE);
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		
		super.onResume();
	}
	
	/**
	 * Returns true only if com.welvodor.mandoservice is installed with versionCode 1 or higher. An
	 * empty package list gives false.
	 */
	private boolean isInstalledService(){
		List<PackageInfo> packList = getPackageManager().getInstalledPackages(0);
		
		boolean isInstall = false;
		
		for (int i=0; i < packList.size(); i++){
			if (packList.get(i).packageName.equals("com.welvodor.mandoservice"))
			if (packList.get(i).versionCode >= 1) { 
				isInstall = true;
				break;
			}
		}
		
		return isInstall;
	}
	
	private void InstallServicePackage() throws IOException{
		
		// Copies the bundled APK from assets into app-private storage in 1 KB chunks, opened
		// world-readable so the system installer can read it through a file URI.
		InputStream is = getAssets().open("MandoService_v1.0.apk"); 
		
		FileOutputStream fos = openFileOutput("MandoService_v1.0.apk", MODE_WORLD_READABLE); 
	
		byte[] buffer = new byte[1024];

		int byteRead;
		
		// The finally block closes both streams even when a read or write throws, and the
		// IOException still reaches onResume.
		try {
			while((byteRead = is.read(buffer)) != -1){
				fos.write(buffer, 0, byteRead);
			}
		} finally {
			fos.close();
			is.close();
		}
		
		File file = getFileStreamPath("MandoService_v1.0.apk");
		Uri uri = Uri.fromFile(file);
		// Starts the system installer for the copied file; this method returns without waiting for
		// the install.
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(install);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName className) {
			AppLog.e(PackageActivity.this, "onServiceDisConnected");
			mIsServiceConnected = false;
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			// Turns the raw binder into the AIDL proxy and registers mCallback, so play-state
			// reports reach this activity.
			mService = IMandoService.Stub.asInterface(service);
			mIsServiceConnected = true;
			AppLog.e(PackageActivity.this, "onServiceConnected");
			try {
				mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	

	/**
	 * Unregisters the callback and unbinds before finishing, so the service stops calling into
	 * this activity. It then starts cls with CLEAR_TOP, which brings an existing instance of cls
	 * forward and closes the activities above it.
	 */
	public void ChangeActivity(Class<?> cls){
		try {
			mService.unregisterCallback(mCallback);
			unbindService(mConnection);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		finish();
		
		Intent intent = new Intent(PackageActivity.this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public SendToCar GetEngine(){
		return mEngine;
	}
	
	/**
	 * The service takes a byte array, so the 16-bit samples are converted first; the play-state
	 * callback then opens and closes the dialog.
	 */
	public void StartPlaySound(short buff[], boolean isAudible){
		byte[] cvtBuff = Convert.shortArrayToByteArray(buff);
		
		try {
			mService.startPlay(cvtBuff, isAudible);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private IMandoServiceCallback mCallback = new IMandoServiceCallback.Stub() {
		
		@Override
		public void AudioRecordBufferCallback(byte[] pcmBuff) throws RemoteException {
		}
		
		@Override
		public void AudioPlayStateCallback(int nState) throws RemoteException {
			
			AppLog.e(PackageActivity.this, "AudioPlayState :: " + nState);
			
			// 1 : playback started
			if(nState == 1){
				// Binder callbacks run on a binder thread, so all dialog work is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ShowProgressDlg();
					}
				});
			}else{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Any state other than 1 closes the dialog 400 ms later, so it stays on
						// screen for a moment after the sound ends.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mProgressDlg.dismiss();
							}
						}, 400);
					}
				});
				
			}
		}
	};
	

	private void ShowProgressDlg(){
		// A new dialog is made on each start report, and it replaces the reference that the
		// delayed dismiss uses.
		mProgressDlg = new ProgressDialog(this,ProgressDialog.THEME_HOLO_DARK);
		mProgressDlg.setTitle("\ufffd\u02f8\ufffd");
		mProgressDlg.setMessage("SoundQR \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		mProgressDlg.setIndeterminate(true);
		mProgressDlg.setCancelable(false);
		mProgressDlg.show();
	}
}
