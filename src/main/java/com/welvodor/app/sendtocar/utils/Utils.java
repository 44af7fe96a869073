/*
 * Reads the app's own version name and version code from the package manager, and reports whether
 * the GPS location provider is switched on.
 */
package com.welvodor.app.sendtocar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;

public class Utils {

	/**
	 * If the package manager cannot find this package, an empty PackageInfo comes back instead of
	 * an exception. The callers below then get a null version name and a version code of 0.
	 */
	private static PackageInfo GetPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return new PackageInfo();
		}
	}

	/** 앱 버전 이름 (versionName) */
	public static String GetPackageVersion(Context context) {
		return GetPackageInfo(context).versionName;
	}

	/** 앱 버전 코드 (versionCode) */
	public static int GetPackageVersionCode(Context context) {
		return GetPackageInfo(context).versionCode;
	}

	/** GPS 가 켜져 있으면 true */
	public static boolean checkGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
