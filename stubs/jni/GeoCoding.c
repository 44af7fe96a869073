/* Stand-in for the native library libGeoCoding behind com.eltenix.lib.GeoCodingJNI: the datum shift
 * WGS84 <-> Korean Bessel 1841 (3-parameter Molodensky) and degrees to whole 0.01 arc-seconds.
 * Only the natives the app calls. The results are kept for the getters (one converter). */
#include <jni.h>
#include <math.h>

/* ellipsoids by GeoCodingJNI type: 0 Bessel 1841, 1 WGS84 (a, f) */
static const double A[2] = { 6377397.155, 6378137.0 }, F[2] = { 1 / 299.1528128, 1 / 298.257223563 };
/* shift WGS84 -> Bessel in metres (the published Korean Bessel -> WGS84 is -146.43, 507.89, 681.46) */
static const double DX = 146.43, DY = -507.89, DZ = -681.46;
static double outLat, outLon;
static jlong dmsX, dmsY;

/* The app passes (longitude, latitude) into (a_orgLatitude, a_orgLongitude) and reads
 * GetConvertLongitude for the longitude, so the first double is taken as the longitude. */
JNIEXPORT void JNICALL Java_com_eltenix_lib_GeoCodingJNI_ConvertEllipse(JNIEnv *env, jobject o,
	jint org, jint dest, jdouble lon, jdouble lat)
{
	double s = org - dest;	/* +1 WGS84 -> Bessel, -1 back, 0 none */
	double a = A[org], f = F[org], da = A[dest] - a, df = F[dest] - f;
	double dx = s * DX, dy = s * DY, dz = s * DZ;
	double p = lat * M_PI / 180, l = lon * M_PI / 180, sp = sin(p), cp = cos(p), sl = sin(l), cl = cos(l);
	double e2 = f * (2 - f), w = sqrt(1 - e2 * sp * sp);
	double rn = a / w, rm = a * (1 - e2) / (w * w * w), ba = 1 - f;	/* b / a */
	double dp = (-dx * sp * cl - dy * sp * sl + dz * cp + da * rn * e2 * sp * cp / a
		+ df * (rm / ba + rn * ba) * sp * cp) / rm;
	double dl = (-dx * sl + dy * cl) / (rn * cp);
	outLat = lat + dp * 180 / M_PI;
	outLon = lon + dl * 180 / M_PI;
}

/* degrees to whole 0.01 arc-seconds, rounded to the nearest: X from the first argument, Y from the second */
JNIEXPORT void JNICALL Java_com_eltenix_lib_GeoCodingJNI_ConvertMandoNaviDMS(JNIEnv *env, jobject o, jdouble x, jdouble y)
{
	dmsX = llround(x * 360000.0);
	dmsY = llround(y * 360000.0);
}

JNIEXPORT jlong JNICALL Java_com_eltenix_lib_GeoCodingJNI_GetConvertDmsX(JNIEnv *env, jobject o) { return dmsX; }
JNIEXPORT jlong JNICALL Java_com_eltenix_lib_GeoCodingJNI_GetConvertDmsY(JNIEnv *env, jobject o) { return dmsY; }
JNIEXPORT jdouble JNICALL Java_com_eltenix_lib_GeoCodingJNI_GetConvertLatitude(JNIEnv *env, jobject o) { return outLat; }
JNIEXPORT jdouble JNICALL Java_com_eltenix_lib_GeoCodingJNI_GetConvertLongitude(JNIEnv *env, jobject o) { return outLon; }
