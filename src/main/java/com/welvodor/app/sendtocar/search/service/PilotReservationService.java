/*
 * Runs in the background while a destination is reserved, waiting for the audio decoder to report
 * a fixed trigger string and then playing the encoded destination through the bound IMandoService.
 * onCreate reads the reservation once and makes this service the decoder's callback;
 * onStartCommand registers the stop receiver, starts the decoder and binds the player service,
 * whose connection registers mCallback. After the send, mCallback broadcasts
 * ACTION_RESERVATION_STOP once playback leaves state 1, ServiceReceiver then calls stopSelf, and
 * onDestroy tears the setup down and broadcasts ACTION_RESERVE_SEND_COMPLETE.
 */
package com.welvodor.app.sendtocar.search.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.eltenix.lib.GeoCodingJNI;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.service.aidl.IMandoService;
import com.welvodor.app.service.aidl.IMandoServiceCallback;
import com.welvodor.library.log.AppLog;
import com.welvodor.library.util.Convert;
import com.soldatra.lib.SendToCar;
import com.skplanet.tmap.ResultInfo;

public class PilotReservationService extends Service implements SendToCar.OnS2CCallback
{
	public static final String ACTION_RESERVATION_STOP = "sendtocar.action.ACTION_RESERVATION_STOP",
			ACTION_RESERVE_SEND_COMPLETE = "sendtocar.action.ACTION_RESERVE_SEND_COMPLETE";
	private SendToCarDB mDBManager;
	private SendToCar mEngine;
	private ResultInfo info;
	/**
	 * Set once the reserved destination has been sent; the play-state callback only asks for a
	 * stop after this is true.
	 */
	public boolean mIsRecv = false;
	/**
	 * True from onCreate until onDestroy; being static, it can be read without a reference to the
	 * service.
	 */
	public static boolean aliveService = false;
	
	private GeoCodingJNI mGeocoding = new GeoCodingJNI();
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		Log.e("Reservation", "onCreate");
		aliveService = true;
		mDBManager = new SendToCarDB(this);
		// The reservation is read only here, so a reservation stored later is not seen by this
		// instance, and null means the trigger is ignored.
		info = mDBManager.GetReserved();
		mEngine = new SendToCar(this);
		mEngine.SetOnS2CCallback(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.e("Reservation", "onStartCommand");
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RESERVATION_STOP);
		registerReceiver(ServiceReceiver, filter);
		mEngine.StartDecoder();
		
		bindService(new Intent("com.welvodor.app.service.aidl.IMandoService"), mConnection, BIND_AUTO_CREATE);
		
		// START_STICKY lets the system restart the service after it is killed, which runs onCreate
		// again and reads the reservation anew.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		Log.e("Reservation", "onDestroy");
		aliveService = false;
		// Teardown reverses the start: decoder off, receiver off, callback removed if the
		// connection came up, then unbind and close the database before announcing completion.
		mEngine.StopDecoder();
		unregisterReceiver(ServiceReceiver);
		if(mService != null)
		{
			try { mService.unregisterCallback(mCallback); }
			catch (RemoteException e) { e.printStackTrace(); }
		}
		unbindService(mConnection);
		mDBManager.Close();
		
		final Intent intent = new Intent(ACTION_RESERVE_SEND_COMPLETE);
		sendBroadcast(intent);
		
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	final BroadcastReceiver ServiceReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(ACTION_RESERVATION_STOP))
				stopSelf();
		}
	};

	private IMandoServiceCallback mCallback = new IMandoServiceCallback.Stub()
	{
		@Override
		public void AudioPlayStateCallback(int nState) throws RemoteException
		{
			AppLog.e(PilotReservationService.this, "AudioPlayState :: "+nState);

			// Any state other than 1 counts as playback over; before the send, while mIsRecv is
			// false, such states are ignored and the service keeps waiting.
			if(nState != 1)
			{
				if(mIsRecv)
				{
					Intent intent = new Intent(ACTION_RESERVATION_STOP);
					sendBroadcast(intent);
				}
			}
		}

		@Override
		public void AudioRecordBufferCallback(byte[] pcmBuff) throws RemoteException {}
	};
	
	private IMandoService mService;
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			AppLog.e(PilotReservationService.this, "onServiceDisConnected");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Until this runs mService is null, and S2CDecData does not send.
			mService = IMandoService.Stub.asInterface(service);
			AppLog.e(PilotReservationService.this, "onServiceConnected");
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

	@Override
	public void S2CDecData(String data)
	{
		Log.e("Reservation", data);
		
		// mIsRecv makes the send happen at most once per service instance, even if the decoder
		// reports the same string again. With no reservation, or before the player service is
		// connected, the string is let pass and the reservation stays.
		if(data.equals("A1B1C1D1E1F1") && !mIsRecv && info != null && mService != null)
		{
			// The flag is set first; the reservation is then removed and moved into history before
			// the coordinates are encoded.
			mIsRecv = true;
			mDBManager.RemoveReserved();
			mDBManager.InsertHistory(info, false);
			mGeocoding.ConvertEllipse(GeoCodingJNI.ELLIPSE_WGS84, GeoCodingJNI.ELLIPSE_BESSEL1984, info.GetLongitude(), info.GetLatitude());
			AppLog.e(this, "BESSEL : "+mGeocoding.GetConvertLongitude()+" , "+mGeocoding.GetConvertLatitude());
				
			mGeocoding.ConvertMandoNaviDMS(mGeocoding.GetConvertLongitude(), mGeocoding.GetConvertLatitude());
			AppLog.e(this, "BESSEL 0.01s : "+mGeocoding.GetConvertDmsX()+" , "+mGeocoding.GetConvertDmsY());
			// DMS Y 100 and X 200 give "01:100:200"; a %d value holds no "=", so only the colon
			// swap changes it, giving "01B100B200".
			String strSendCode = String.format("01:%d:%d", mGeocoding.GetConvertDmsY(), mGeocoding.GetConvertDmsX());
			strSendCode = strSendCode.replaceAll("=", "A");
			strSendCode = strSendCode.replaceAll(":", "B");
			
			// DataEncode takes the stored audio mode, the fixed value 70 and the code; its 16-bit
			// samples are turned into bytes for the player, and a positive audio mode sets the
			// play flag.
			short[] buff = mEngine.DataEncode(mDBManager.GetAudioMode(), 70, strSendCode);
			byte[] cvtBuff = Convert.shortArrayToByteArray(buff);
			try { mService.startPlay(cvtBuff, mDBManager.GetAudioMode() > 0 ? true : false); }
			catch (RemoteException e) { e.printStackTrace(); }
		}
	}
}
