package com.eltenix.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric like every test: the native library is loaded by one class loader in the JVM. */
@RunWith(RobolectricTestRunner.class)
public class GeoCodingJNITest
{
	// Seoul City Hall on WGS84
	private static final double LAT = 37.5663, LON = 126.9779;

	/** geodetic (deg, h = 0) -> geocentric XYZ on the ellipsoid (a, f) */
	private static double[] toXYZ(double lat, double lon, double a, double f)
	{
		double e2 = f * (2 - f), p = Math.toRadians(lat), l = Math.toRadians(lon);
		double n = a / Math.sqrt(1 - e2 * Math.sin(p) * Math.sin(p));
		return new double[] { n * Math.cos(p) * Math.cos(l), n * Math.cos(p) * Math.sin(l), n * (1 - e2) * Math.sin(p) };
	}

	/** geocentric XYZ -> geodetic (deg) on the ellipsoid (a, f), latitude by iteration */
	private static double[] toGeodetic(double[] v, double a, double f)
	{
		double e2 = f * (2 - f), r = Math.hypot(v[0], v[1]), p = Math.atan2(v[2], r * (1 - e2));
		for (int i = 0; i < 10; i++) {
			double n = a / Math.sqrt(1 - e2 * Math.sin(p) * Math.sin(p));
			p = Math.atan2(v[2] + e2 * n * Math.sin(p), r);
		}
		return new double[] { Math.toDegrees(p), Math.toDegrees(Math.atan2(v[1], v[0])) };
	}

	@Test
	public void wgs84ToBesselMatchesGeocentricShift()
	{
		double[] v = toXYZ(LAT, LON, 6378137.0, 1 / 298.257223563);
		// Bessel -> WGS84 is (-146.43, 507.89, 681.46), so WGS84 -> Bessel takes it away
		double[] b = toGeodetic(new double[] { v[0] + 146.43, v[1] - 507.89, v[2] - 681.46 }, 6377397.155, 1 / 299.1528128);
		GeoCodingJNI geo = new GeoCodingJNI();
		// the app passes the longitude first
		geo.ConvertEllipse(GeoCodingJNI.ELLIPSE_WGS84, GeoCodingJNI.ELLIPSE_BESSEL1984, LON, LAT);
		assertEquals(b[0], geo.GetConvertLatitude(), 1e-6);
		assertEquals(b[1], geo.GetConvertLongitude(), 1e-6);
		// the same place reads about 9.8" less latitude and 7.7" more longitude on Bessel
		assertEquals(-9.8, (geo.GetConvertLatitude() - LAT) * 3600, 0.3);
		assertEquals(7.7, (geo.GetConvertLongitude() - LON) * 3600, 0.3);
	}

	@Test
	public void dmsIsWholeHundredthsOfSeconds()
	{
		GeoCodingJNI geo = new GeoCodingJNI();
		// 127 deg 1' 2.346" = 127 * 360000 + 1 * 6000 + 234.6 -> 45726234.6, rounded to the nearest: 45726235
		// 37 deg 30' 0.004" = 37 * 360000 + 30 * 6000 + 0.4 -> 13500000.4 -> 13500000
		geo.ConvertMandoNaviDMS(127 + 1 / 60.0 + 2.346 / 3600, 37.5 + 0.004 / 3600);
		assertEquals(45726235L, geo.GetConvertDmsX());
		assertEquals(13500000L, geo.GetConvertDmsY());
	}
}
