/*
 * Pops up over the lock screen to ask whether to send the reserved destination, and sends it
 * through the bound IMandoService if the user confirms. onCreate binds the player service and
 * reads the reservation; with none it opens the splash activity and finishes, otherwise it shows
 * the address, builds the encoder, schedules a close after 6 seconds and closes on screen off. OK
 * broadcasts ACTION_SHAKE_STOP, moves the reservation into history and plays the encoded
 * coordinates. Every way of closing runs onDestroy, which undoes the setup and calls
 * ShakeService.SetShowDelay.
 */
package com.welvodor.app.sendtocar.search.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.eltenix.lib.GeoCodingJNI;
import com.welvodor.app.sendtocar.Mando_splash;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.service.aidl.IMandoService;
import com.welvodor.app.service.aidl.IMandoServiceCallback;
import com.welvodor.library.log.AppLog;
import com.welvodor.library.util.Convert;
import com.soldatra.lib.SendToCar;
import com.skplanet.tmap.ResultInfo;

public class ShakePopupActivity extends Activity implements OnClickListener
{
	private View btnCancel, btnOK;
	private UserFontTextView contentText;
	private ResultInfo info;
	private SendToCarDB mDBManager;
	private String strSendCode;
	
	private SendToCar mEngine;
	private GeoCodingJNI mGeocoding = new GeoCodingJNI();

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// Dims what is behind, shows over the keyguard and turns the screen on, so the popup is
		// visible on a locked device; dimAmount 0.6 sets how dark the background gets.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		lpWindow.dimAmount = 0.6f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.shake_popup_layout);
		
		contentText = (UserFontTextView) findViewById(R.id.contentText);
		btnCancel = findViewById(R.id.btnCancel);
		btnOK = findViewById(R.id.btnOK);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// Binding happens on every path, including the early finish when nothing is reserved,
		// which the unconditional unbind in onDestroy depends on.
		bindService(new Intent("com.welvodor.app.service.aidl.IMandoService"), mConnection, BIND_AUTO_CREATE);
		
		mDBManager = new SendToCarDB(this);
		info = mDBManager.GetReserved();
		
		// With no reservation, the splash screen opens with CLEAR_TOP and the popup finishes
		// without creating the encoder, the timer or the receiver.
		if (info == null)
		{
			Intent intent = new Intent(this, Mando_splash.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		else
		{
			contentText.setText("예약된 '"+info.GetAddress()+"' 경로를 전송하시겠습니까?");
			mEngine = new SendToCar(this);
			
			// Closes the popup 6000 ms after creation if no button was pressed; onDestroy removes
			// this callback so it cannot fire later.
			mHandler.postDelayed(finishRunable, 6000);
			
			// Turning the screen off also closes the popup.
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			registerReceiver(mReceiver, intentFilter);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// The receiver is only registered when a reservation exists
		if(info != null)
			unregisterReceiver(mReceiver);
		mHandler.removeCallbacks(finishRunable);
		
		if(mService != null)
		{
			try { mService.unregisterCallback(mCallback); }
			catch (RemoteException e) { e.printStackTrace(); }
		}
		unbindService(mConnection);
		
		mDBManager.Close();
		
		// Runs on every destroy path: OK, Cancel, timeout, screen off, or no reservation.
		ShakeService.SetShowDelay();
		super.onDestroy();
	}
	
	private Runnable finishRunable = new Runnable()
	{
		@Override
		public void run()
		{
			AppLog.e(ShakePopupActivity.this, "finishRunable");
			// Skips the call when the activity is already finishing.
			if(!isFinishing())
				finish();
		}
	};
	
	private IMandoServiceCallback mCallback = new IMandoServiceCallback.Stub()
	{
		@Override
		public void AudioPlayStateCallback(int nState) throws RemoteException
		{
			AppLog.e(ShakePopupActivity.this, "AudioPlayState :: "+nState);

			if(nState == 1)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
					}
				});
			}
			else
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
							}
						}, 400);
					}
				});
			}
		}

		@Override
		public void AudioRecordBufferCallback(byte[] pcmBuff) throws RemoteException{}
	};
	
	@Override
	public void onClick(View v)
	{
		// OK does nothing until the player service is connected, so the reservation stays.
		if(v.getId() == R.id.btnOK && mService != null)
		{
			// The reservation is removed and put into history before the coordinates are
			// converted, so it is gone even if startPlay throws.
			sendBroadcast(new Intent("sendtocar.action.ACTION_SHAKE_STOP"));
			
			mDBManager.RemoveReserved();
			mDBManager.InsertHistory(info, false);
			mGeocoding.ConvertEllipse(GeoCodingJNI.ELLIPSE_WGS84, GeoCodingJNI.ELLIPSE_BESSEL1984, info.GetLongitude(), info.GetLatitude());
			AppLog.e(this, "BESSEL : "+mGeocoding.GetConvertLongitude()+" , "+mGeocoding.GetConvertLatitude());
			
			mGeocoding.ConvertMandoNaviDMS(mGeocoding.GetConvertLongitude(), mGeocoding.GetConvertLatitude());
			AppLog.e(this, "BESSEL 0.01s : "+mGeocoding.GetConvertDmsX()+" , "+mGeocoding.GetConvertDmsY());
			// Y comes before X: DMS Y 100 and X 200 give "01:100:200", sent as "01B100B200" once
			// the colons become B.
			strSendCode = String.format("01:%d:%d", mGeocoding.GetConvertDmsY(), mGeocoding.GetConvertDmsX());
			strSendCode = strSendCode.replaceAll("=", "A");
			strSendCode = strSendCode.replaceAll(":", "B");
			
			// Encoded with the stored audio mode and the fixed value 70; the popup finishes right
			// after handing the buffer to the player, without waiting for playback.
			short[] buff = mEngine.DataEncode(mDBManager.GetAudioMode(), 70, strSendCode);
			byte[] cvtBuff = Convert.shortArrayToByteArray(buff);
			try { mService.startPlay(cvtBuff, mDBManager.GetAudioMode() > 0 ? true : false); }
			catch (RemoteException e) { e.printStackTrace(); }
			finish();
		}
		else if(v.getId() == R.id.btnCancel)
			finish();
	}
	
	private IMandoService mService;
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			AppLog.e(ShakePopupActivity.this, "onServiceDisConnected");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// mService stays null until here, and OK is ignored while it is.
			mService = IMandoService.Stub.asInterface(service);
			AppLog.e(ShakePopupActivity.this, "onServiceConnected");
			try
			{
				mService.registerCallback(mCallback);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				AppLog.e(getApplicationContext(), "SCREEN OFF");
				finish();
			}
			
		}
	};
}
