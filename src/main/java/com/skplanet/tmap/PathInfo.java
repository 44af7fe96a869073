/*
 * Plain holder for one route leg: distance, time, turn type, destination name and start point,
 * each with a getter and a setter. The fields are also public, so they can be set without the
 * setters. The N, S and E point-type codes are protected constants.
 */
package com.skplanet.tmap;

import com.skt.Tmap.TMapPoint;

public class PathInfo {

	protected final static String POINT_TYPE_NONE = "N";
	protected final static String POINT_TYPE_START = "S";
	protected final static String POINT_TYPE_END = "E";

	public int distance, time, turnType;
	public String destName;
	public TMapPoint startPoint;


	public int getDistance() {
		return distance;
	}

	public String getDestName() {
		return destName;
	}

	public int getTime() {
		return time;
	}

	public int getTurnType() {
		return turnType;
	}

	public TMapPoint getStartPoint() {
		return startPoint;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public void setDestName(String str) {
		this.destName = str;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setTurnType(int type) {
		this.turnType = type;
	}

	public void setStartPoint(TMapPoint tMapPoint) {
		this.startPoint = tMapPoint;
	}
}
