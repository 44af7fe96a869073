// Stand-in for the T map SDK's TMapMarkerItem: an icon at a point; TMapView gives it its ID.
package com.skt.Tmap;

import android.graphics.Bitmap;

public class TMapMarkerItem {
	String id;
	private TMapPoint point;
	private float posX = 0.5f, posY = 1f;
	private Bitmap icon;

	public String getID() { return id; }

	public void setTMapPoint(TMapPoint p) { point = p; }

	public TMapPoint getTMapPoint() { return point; }

	/** Anchor of the icon on the point, 0..1 of its width and height. */
	public void setPosition(float x, float y) { posX = x; posY = y; }

	public float getPositionX() { return posX; }

	public float getPositionY() { return posY; }

	public void setIcon(Bitmap b) { icon = b; }

	public Bitmap getIcon() { return icon; }
}
