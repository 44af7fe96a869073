/*
 * Writes error and info messages to the Android log under one fixed tag; the Context argument is
 * not read.
 */
package com.welvodor.library.log;

import android.content.Context;
import android.util.Log;

public class AppLog {

	private static final String TAG = "SendToCar";

	public static void e(Context context, String msg) {
		Log.e(TAG, msg);
	}

	public static void i(Context context, String msg) {
		Log.i(TAG, msg);
	}
}
