/*
 * Reads the default display's metrics once, in the constructor, and hands out density, dpi and
 * pixel sizes from that copy. Later changes to the display are not reflected.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.util.DisplayMetrics;

/** 화면 정보 (밀도, dpi, 픽셀 크기) */
public class DisplayInfo {

	private DisplayMetrics mMetrics = new DisplayMetrics();

	public DisplayInfo(Activity activity) {
		// Fills mMetrics in place; every getter below only reads this stored copy.
		activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	}

	public float GetDispDensity() { return mMetrics.density; }

	public int GetDispDensityDPI() { return mMetrics.densityDpi; }

	public float GetDispHeightDPI() { return mMetrics.ydpi; }

	public float GetDispWidthDPI() { return mMetrics.xdpi; }

	public int GetDispHeightPixel() { return mMetrics.heightPixels; }

	public int GetDispWidthPixel() { return mMetrics.widthPixels; }
}
