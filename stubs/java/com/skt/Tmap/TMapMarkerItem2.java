// Stand-in for the T map SDK's TMapMarkerItem2: a marker that draws itself and takes taps.
package com.skt.Tmap;

import android.graphics.Canvas;
import android.graphics.PointF;

public class TMapMarkerItem2 extends TMapMarkerItem {
	/** Tap radius in dp. */
	public float getRadius() { return 10; }

	public boolean onSingleTapUp(PointF point, TMapView mapview) {
		return false;
	}

	public void draw(Canvas canvas, TMapView mapview, boolean showCallout) {
		TMapPoint p = getTMapPoint();
		canvas.drawBitmap(getIcon(), mapview.getRotatedMapXForPoint(p.getLatitude(), p.getLongitude()) - getIcon().getWidth() * getPositionX(),
				mapview.getRotatedMapYForPoint(p.getLatitude(), p.getLongitude()) - getIcon().getHeight() * getPositionY(), null);
	}
}
