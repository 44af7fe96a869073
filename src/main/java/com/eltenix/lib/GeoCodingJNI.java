package com.eltenix.lib;

public class GeoCodingJNI
{
	static {
		// Loaded once when the class is initialised; if the library is absent, the first use of
		// the class throws UnsatisfiedLinkError.
		System.loadLibrary("GeoCoding");
	}

	//타원체 Bessel1984
	public final static int ELLIPSE_BESSEL1984 = 0;
	//타원체 WGS84
	public final static int ELLIPSE_WGS84 = 1;

	//경위도 타원체 변환
	public native void ConvertEllipse(int a_orgType, int a_destType, double a_orgLatitude, double a_orgLongitude);
	//Bessel1984 GPS를 만도 Map좌표계로 변환
	public native void ConvertMandoNaviCoord(long dmsX, long dmsY);
	//Bessel1984 GPS를 만도 Map도,분,초로 변환
	public native void ConvertMandoNaviDMS(double latitude, double longitude);		
	
	/**
	 * The Convert methods return void; these getters are the only way values come back.
	 */
	public native long GetConvertDmsX();
	public native long GetConvertDmsY();	
	public native double GetConvertLatitude();
	public native double GetConvertLongitude();
	
	public native double GetConvertCoordLatitude();
	public native double GetConvertCoordLongitude();
}
