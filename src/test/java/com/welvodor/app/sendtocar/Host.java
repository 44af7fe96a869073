package com.welvodor.app.sendtocar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.eltenix.lib.SendToCarJNI;
import com.skplanet.tmap.ResultInfo;
import com.welvodor.app.sendtocar.utils.MandoVersionCheck;
import com.welvodor.app.sendtocar.utils.Utils;
import com.welvodor.mandoservice.MandoServiceStandIn;
import com.welvodor.webservice.UpdateWebServiceStandIn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.RuntimeEnvironment;

/** The phone's part, for the start and the tests: the plug-in, its binder, GPS and the update web service. */
public final class Host {

	public static MandoServiceStandIn plugin;
	public static UpdateWebServiceStandIn web;

	public static void setUp() throws Exception {
		setUp(6);
	}

	/** Plug-in installed at pluginVersion (below 1: not installed); the web service answers the app's own version. */
	public static void setUp(int pluginVersion) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (pluginVersion > 0) {
			PackageInfo info = new PackageInfo();
			info.packageName = MandoServiceStandIn.COMPONENT.getPackageName();
			info.versionCode = pluginVersion;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
		plugin = new MandoServiceStandIn();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.welvodor.app.service.aidl.IMandoService"), MandoServiceStandIn.COMPONENT, plugin);

		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gpsFix(37.5665, 126.9780);

		if (web != null)
			web.stop();
		web = new UpdateWebServiceStandIn(Utils.GetPackageVersionCode(app));
		System.setProperty(MandoVersionCheck.SERVICE_URL_PROPERTY, web.url());
	}

	/** A GPS fix, given to the listeners registered now. */
	public static void gpsFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** A place as search gives it: the name, "<name> 주소" as its address, and the point. */
	public static ResultInfo place(String name, double latitude, double longitude) {
		ResultInfo info = new ResultInfo();
		info.SetFeatureName(name);
		info.SetAddress(name + " 주소");
		info.SetLatitude(latitude);
		info.SetLongitude(longitude);
		return info;
	}

	/** What the car hears of 16-bit little-endian PCM (the engine's decoder), null when nothing. */
	public static String decode(byte[] pcm) {
		short[] samples = new short[pcm.length / 2];
		ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		SendToCarJNI decoder = new SendToCarJNI();
		decoder.DecInit();
		for (short[] chunk : new short[][] { samples, new short[4800] })
			if (decoder.DecDecode(chunk) != 0)
				return decoder.DecGetResult();
		return null;
	}

	/** What the car heard of the last sound the plug-in was asked to play. */
	public static String heard() {
		return decode(plugin.played.get(plugin.played.size() - 1).pcm);
	}
}
