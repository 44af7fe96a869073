// Stand-in for the T map SDK's TMapPolyLine: a route line drawn by TMapView.
package com.skt.Tmap;

import java.util.ArrayList;

public class TMapPolyLine {
	ArrayList<TMapPoint> points = new ArrayList<TMapPoint>();
	float width = 5;

	public void addLinePoint(TMapPoint point) { points.add(point); }

	public ArrayList<TMapPoint> getLinePoint() { return points; }

	public void setLineWidth(float w) { width = w; }
}
