/*
 * Base activity that turns a text code into an encoded sound, plays it through a bound service and
 * animates a progress bar for the length of the sound. Each instance binds in onCreate and
 * registers a play-state callback. The service proxy, the engine, the bar views and the busy flag
 * are static, so the static GenerateQR works from any screen once that screen has registered its
 * bar with IncreaseBarInit. The busy flag blocks overlapping codes and holds finish() back until
 * playback is over, and onDestroy unbinds.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.service.aidl.IMandoService;
import com.welvodor.app.service.aidl.IMandoServiceCallback;
import com.welvodor.library.log.AppLog;
import com.welvodor.library.util.Convert;
import com.soldatra.lib.SendToCar;

public abstract class RemoteCommonActivity extends Activity {

	/**
	 * Built by the first instance and shared by every subclass, because the static GenerateQR
	 * needs it.
	 */
	private static SendToCar mEngine;
	
	/**
	 * True from GenerateQR until 500 ms after the service reports a play state other than 1, or
	 * until the play call fails. While it is true, new codes are ignored and finish() does nothing.
	 */
	private static boolean isStarted = false;
	
	/**
	 * Static so the static play path can reach it; each new connection overwrites it with the
	 * newest proxy.
	 */
	private static IMandoService mService;
	
	/**
	 * Set by the current screen through IncreaseBarInit. IncreaseStart animates increaseBar and
	 * hides increaseBarLayout when the animation ends.
	 */
	private static View increaseBarLayout, increaseBar;

	public void IncreaseBarInit(View barLayout, View bar){
		increaseBarLayout = barLayout;
		increaseBar = bar;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if(mEngine == null)
			mEngine = new SendToCar(this);
		
		// Binds on every creation; the matching unbind is in onDestroy.
		bindService(new Intent("com.welvodor.app.service.aidl.IMandoService"), mConnection, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName className) {
			AppLog.e(RemoteCommonActivity.this, "onServiceDisConnected");
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IMandoService.Stub.asInterface(service);
			AppLog.e(RemoteCommonActivity.this, "onServiceConnected");
			try {
				mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	private IMandoServiceCallback mCallback = new IMandoServiceCallback.Stub() {
		
		@Override
		public void AudioRecordBufferCallback(byte[] pcmBuff) throws RemoteException {
		}
		
		@Override
		public void AudioPlayStateCallback(int nState) throws RemoteException {
			
			AppLog.e(RemoteCommonActivity.this, "AudioPlayState :: " + nState);
			
			// 1 : playback started
			if(nState == 1){
				isStarted = true;
			}else{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The flag clears 500 ms after the end report, so a new code or a finish()
						// call is refused during that margin.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								isStarted = false;
							}
						}, 500);
					}
				});
			}
		}
	};
	

	private static void StartPlaySound(short buff[], boolean isAudible){
		// The service takes bytes, so the 16-bit samples are converted first.
		byte[] cvtBuff = Convert.shortArrayToByteArray(buff);
		
		try {
			mService.startPlay(cvtBuff, isAudible);
		} catch (RemoteException e) {
			e.printStackTrace();
			// Nothing plays, so no state comes back to clear the flag.
			isStarted = false;
		}
	}
	
	public static void GenerateQR(String strCode, boolean isAudible) {
		if (!isStarted) {
			isStarted = true;
			
			// Replaces every '=' with 'A' and every ':' with 'B' before encoding; for example,
			// "k=1:2" becomes "kA1B2".
			String code = strCode.replaceAll("=", "A").replaceAll(":", "B");

			// The first argument is 1 for audible and 0 otherwise; the other arguments go to the
			// engine unchanged.
			short[] buff = mEngine.DataEncode(isAudible ? 1 : 0, 70, code);

			// 음원의 시간 길이 구하기 (약간의 마진 0.6초 포함)
			int nTime = ((int) ((buff.length / 48000.0f) * 1000)) + 600;

			// Example: 96000 samples / 48000 = 2.0 s, which is 2000 ms, plus 600 gives a 2600 ms
			// bar. The division treats the buffer as 48000 samples per second.
			IncreaseStart(nTime);

			// The bar starts before the play call, so if that call throws, the flag is cleared but
			// the bar still runs for its full time.
			StartPlaySound(buff, isAudible);
		}
	}
	
	public static void IncreaseStart(long milliseconds){

		// Scales X from 0 to full width while Y stays at 1; with the default pivot at the left
		// edge, the bar fills from left to right.
		Animation anim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
		anim.setDuration(milliseconds);

		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				increaseBarLayout.setVisibility(View.INVISIBLE);
			}
			
		});

		// The layout is shown first so the bar is visible for the whole fill.
		increaseBarLayout.setVisibility(View.VISIBLE);
		increaseBar.startAnimation(anim);
	}
	
	@Override
	public void onBackPressed() {
		// false selects the two-button layout, whose OK button reports BUTTON_POSITIVE.
		final AlertDialogEx dialog = new AlertDialogEx(this, false);
		dialog.setTitle("알림");
		dialog.setAlertText("종료하시겠습니까?");
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// While a code is playing, finish() refuses this call and the screen stays
					// open.
					finish();
				}
			}
		});

		dialog.show();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Applies the fade to every activity start made through this class.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void finish() {
		// While isStarted is true, the call is dropped rather than queued.
		if (!isStarted) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			super.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Any exception is caught and logged so that onDestroy still reaches super.
		try {
			unbindService(mConnection);
			mService.unregisterCallback(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
