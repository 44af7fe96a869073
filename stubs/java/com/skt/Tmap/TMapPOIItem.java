// Stand-in for the T map SDK's TMapPOIItem: one place found by TMapData.
package com.skt.Tmap;

public class TMapPOIItem {
	/** 지번 본번, 부번 (없으면 null) */
	public String firstNo, secondNo;
	String id, name, address;
	TMapPoint point;

	public String getPOIID() { return id; }

	public String getPOIName() { return name; }

	public String getPOIAddress() { return address; }

	public TMapPoint getPOIPoint() { return point; }

	/** Great-circle distance to p in km. */
	public double getDistance(TMapPoint p) {
		return TMapData.distanceKm(point, p);
	}
}
