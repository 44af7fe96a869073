package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.welvodor.app.sendtocar.layout.common.Mando_send_bar_layout;
import com.welvodor.app.service.aidl.IMandoService;
import com.welvodor.app.service.aidl.IMandoServiceCallback;
import com.welvodor.library.log.AppLog;
import com.welvodor.library.util.Convert;
import com.soldatra.lib.SendToCar;

/**
 * Base activity for search screens. Subclasses call setContentView before super.onCreate, so no
 * window feature is requested here. It binds the service, plays encoded codes through it with the
 * sendBar animation, and shares the GPS fix.
 */
public abstract class SearchCommonActivity extends Activity {

	/** Latest GPS fix, null until the first one arrives after GPSOn. */
	public static Location mGpsLocation;

	private static SendToCar mEngine;

	/**
	 * True from GenerateQR until 500 ms after the service reports a play state other than 1, or
	 * until the play call fails.
	 */
	private static boolean isStarted = false;

	private IMandoService mService;
	private Mando_send_bar_layout mSendBar;		/// null on screens that do not send
	private LocationManager mLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(mEngine == null)
			mEngine = new SendToCar(this);

		mSendBar = (Mando_send_bar_layout) findViewById(R.id.sendBar);
		bindService(new Intent("com.welvodor.app.service.aidl.IMandoService"), mConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName className) {
			AppLog.e(SearchCommonActivity.this, "onServiceDisConnected");
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IMandoService.Stub.asInterface(service);
			AppLog.e(SearchCommonActivity.this, "onServiceConnected");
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
			AppLog.e(SearchCommonActivity.this, "AudioPlayState :: " + nState);

			// 1 : playback started
			if(nState == 1) {
				isStarted = true;
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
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

	/**
	 * Encodes the code ('=' -> 'A', ':' -> 'B') and plays it through the service. A call made while
	 * a sound is playing is ignored.
	 */
	public void GenerateQR(String strCode, boolean isAudible) {
		if(!isStarted) {
			isStarted = true;

			String code = strCode.replaceAll("=", "A").replaceAll(":", "B");
			short[] buff = mEngine.DataEncode(isAudible ? 1 : 0, 70, code);

			mSendBar.startAnim();

			try {
				mService.startPlay(Convert.shortArrayToByteArray(buff), isAudible);
			} catch (RemoteException e) {
				e.printStackTrace();
				isStarted = false;
			}
		}
	}

	/** Starts GPS updates. Each fix is kept in mGpsLocation and broadcast with "lat" and "long". */
	public void GPSOn() {
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
	}

	public void GPSOff() {
		mLocationManager.removeUpdates(mLocationListener);
	}

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mGpsLocation = location;

			Intent intent = new Intent("com.welvodor.sendtocar.action.ACTION_LOCATION_CHANGED");
			intent.putExtra("lat", location.getLatitude());
			intent.putExtra("long", location.getLongitude());
			sendBroadcast(intent);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}
	};

	@Override
	protected void onDestroy() {
		// mService stays null if the connection never completed.
		if(mService != null) {
			try { mService.unregisterCallback(mCallback); }
			catch (RemoteException e) { e.printStackTrace(); }
		}
		unbindService(mConnection);
		super.onDestroy();
	}
}
