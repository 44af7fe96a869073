// Stand-in for the T map SDK's TMapPoint: a WGS84 point, latitude first.
package com.skt.Tmap;

public class TMapPoint {
	private final double lat, lon;

	public TMapPoint(double latitude, double longitude) {
		lat = latitude;
		lon = longitude;
	}

	public double getLatitude() { return lat; }

	public double getLongitude() { return lon; }
}
