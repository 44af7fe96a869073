package com.welvodor.app.sendtocar.search.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.welvodor.app.sendtocar.utils.SendToCarDB;

/**
 * Listens to the accelerometer while a reservation is stored. A shake stronger than the stored
 * shake level opens ShakePopupActivity, when shake use is on. Stops on ACTION_SHAKE_STOP or when
 * the reservation is gone.
 */
public class ShakeService extends Service implements SensorEventListener
{
	/** g-force a shake must pass, by shake level (0 light, 1 medium, 2 strong). */
	private static final float[] SHAKE_THRESHOLD = { 1.8f, 2.4f, 3.0f };
	private static final long SHOW_DELAY = 3000;

	/** When the popup last closed; Long.MAX_VALUE while it is open. */
	private static long mShowTime = -SHOW_DELAY;

	private SensorManager mSensorManager;
	private SendToCarDB mDBManager;

	/** Called when the popup closes: no new popup for SHOW_DELAY ms. */
	public static void SetShowDelay()
	{
		mShowTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		mDBManager = new SendToCarDB(this);
		registerReceiver(mStopReceiver, new IntentFilter("sendtocar.action.ACTION_SHAKE_STOP"));
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(mDBManager.GetReserved() == null)
			stopSelf();
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		mSensorManager.unregisterListener(this);
		unregisterReceiver(mStopReceiver);
		mDBManager.Close();
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float gForce = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		// The settings are read only for a shake past the lightest threshold, outside the delay.
		if(gForce < SHAKE_THRESHOLD[0] || SystemClock.elapsedRealtime() - mShowTime < SHOW_DELAY
				|| gForce < SHAKE_THRESHOLD[mDBManager.GetShakeLevel()])
			return;

		if(mDBManager.GetReserved() == null) {
			stopSelf();
		} else if(mDBManager.GetRotateMode() > 0) {
			mShowTime = Long.MAX_VALUE;
			Intent intent = new Intent(this, ShakePopupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	final BroadcastReceiver mStopReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			stopSelf();
		}
	};
}
