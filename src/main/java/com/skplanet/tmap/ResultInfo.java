package com.skplanet.tmap;

/**
 * One place: a search result, a sent destination, a reservation or a parking record.
 * Index is the list position of a search result or the row index of a stored record.
 */
public class ResultInfo {
	private int mIndex;
	private String mAddress = "";
	private String mPOIID = "";
	private double mDistance;
	private String mFeatureName = "";
	private double mLatitude;
	private double mLongitude;
	private String mMemo = "";
	private String mImgURL = "";

	public int GetIndex() { return mIndex; }
	public void SetIndex(int index) { mIndex = index; }

	public String GetAddress() { return mAddress; }
	public void SetAddress(String address) { mAddress = address; }

	public String GetPOIID() { return mPOIID; }
	public void SetPOIID(String id) { mPOIID = id; }

	/** 기준점(GPS)에서의 거리, Km */
	public double GetDistance() { return mDistance; }
	public void SetDistance(double distance) { mDistance = distance; }

	public String GetFeatureName() { return mFeatureName; }
	public void SetFeatureName(String name) { mFeatureName = name; }

	public double GetLatitude() { return mLatitude; }
	public void SetLatitude(double latitude) { mLatitude = latitude; }

	public double GetLongitude() { return mLongitude; }
	public void SetLongitude(double longitude) { mLongitude = longitude; }

	/** 주차 메모 */
	public String GetMemo() { return mMemo; }
	public void SetMemo(String memo) { mMemo = memo; }

	/** 주차 사진 경로 */
	public String GetImgURL() { return mImgURL; }
	public void SetImgURL(String url) { mImgURL = url; }
}
