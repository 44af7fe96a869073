/*
 * Hosts a single TMapView inside a RelativeLayout and offers zoom, centring, tracking, icon,
 * marker and route-path controls that forward to it. The constructor configures the map, registers
 * this layout as its click and long-click callback and adds the map as a child. Long presses are
 * only logged, and both press events return false. SetOnLongPressEventListener replaces this
 * layout as the long-press callback. AddMarker keeps a single marker under the ID point.
 */
package com.skplanet.tmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.welvodor.app.sendtocar.R;
import com.welvodor.library.log.AppLog;
import com.skt.Tmap.TMapMarkerItem;
import com.skt.Tmap.TMapPOIItem;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapPolyLine;
import com.skt.Tmap.TMapView;

import java.util.ArrayList;

public class TMapViewEx extends RelativeLayout implements TMapView.OnLongClickListenerCallback, TMapView.OnClickListenerCallback {
	private Context mContext;
	private TMapView mTMapView;

	/**
	 * Holds the value last passed to SetIconVisibility; it is never read back from the map.
	 */
	private boolean isIconVisable = false;
	/**
	 * ZoomIn and ZoomOut first read the level the map shows, so they step from it however it was
	 * set.
	 */
	private int mZoomLevel = 15;

	public TMapViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		mTMapView = new TMapView(mContext);

		// 지도 언어 설정
		mTMapView.setLanguage(0);

		// 아이콘 보이기
		mTMapView.setIconVisibility(true);

		// 초기 ZOOM 설정
		mTMapView.setZoomLevel(mZoomLevel);

		// 지도 타입 설정
		mTMapView.setMapType(0);

		// 나침판 사용 유무
		mTMapView.setCompassMode(false);

		mTMapView.setTrackingMode(false);

		mTMapView.setOnLongClickListenerCallback(this);
		mTMapView.setOnClickListenerCallBack(this);

		addView(mTMapView);

		// The icon was set visible above, so this call leaves the map starting with the icon
		// hidden and the flag false.
		SetIconVisibility(false);
		SetIcon(R.drawable.search_gps_pin);
	}

	public TMapView GetTMap() {
		return mTMapView;
	}

	public void SetTrackingMode(boolean bUse) {
		Log.e("MyTag", "Before TrackingMode Use : " + mTMapView.getIsTracking());

		mTMapView.setTrackingMode(bUse);

		Log.e("MyTag", "current TrackingMode Use : " + mTMapView.getIsTracking());
	}

	public boolean GetTrackingMode() {
		return mTMapView.getIsTracking();
	}

	/**
	 * At level 15 with a maximum of 19 this sets 16; at 19 the map is left unchanged.
	 */
	public void ZoomIn() {
		mZoomLevel = mTMapView.getZoomLevel();
		// Stops when the level equals the view's maximum.
		if (mTMapView.getMaximumShownMapZoom() != mZoomLevel) {
			mZoomLevel += 1;
			mTMapView.setZoomLevel(mZoomLevel);
		}
	}

	/**
	 * Steps down by one unless the current level already equals the minimum shown zoom, in which
	 * case nothing changes.
	 */
	public void ZoomOut() {
		mZoomLevel = mTMapView.getZoomLevel();
		if (mTMapView.getMinimumShownMapZoom() != mZoomLevel) {
			mZoomLevel -= 1;
			mTMapView.setZoomLevel(mZoomLevel);
		}
	}

	public boolean GetIconVisibility() {
		return isIconVisable;
	}

	public void SetIconVisibility(boolean visibility) {
		mTMapView.setIconVisibility(visibility);
		isIconVisable = visibility;
	}

	/**
	 * The key is applied on a new thread, so this method returns before the key is set.
	 */
	public void SetMapAPIKey(final String key) {
		new Thread() {
			public void run() {
				mTMapView.setSKTMapApiKey(key);
			}
		}.start();
	}

	/**
	 * Takes longitude first, the same order setCenterPoint receives.
	 */
	public void SetMapCenter(double dLongitude, double dLatitude) {
		// 지도 중심 이동
		mTMapView.setCenterPoint(dLongitude, dLatitude, false);
	}

	public void SetLocationPoint(double dLongitude, double dLatitude) {
		// 현재 위치 강제 이동
		mTMapView.setLocationPoint(dLongitude, dLatitude);
	}

	/**
	 * Removes any earlier marker with ID point before adding, so at most one such marker exists;
	 * the 0.5, 0.5 anchor centres its icon on the point.
	 */
	public void AddMarker(double dLongitude, double dLatitude) {
		// Marker 설정
		if (mTMapView.getMarkerItemFromID("point") != null)
			mTMapView.removeMarkerItem("point");

		// TMapPoint takes latitude first, so the arguments are swapped from this method's
		// longitude-first order.
		TMapPoint tpoint = new TMapPoint(dLatitude, dLongitude);
		TMapMarkerItem tTem = new TMapMarkerItem();

		tTem.setTMapPoint(tpoint);
		tTem.setPosition(0.5f, 0.5f);

		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.search_pin);
		tTem.setIcon(bitmap);

		mTMapView.addMarkerItem("point", tTem);
	}

	public void SetIcon(int nResId) {

		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), nResId);
		mTMapView.setIcon(bitmap);

	}

	public void SetZoomLevel(int level) {
		mTMapView.setZoomLevel(level);
	}

	public void SetOnLongPressEventListener(TMapView.OnLongClickListenerCallback listener) {
		mTMapView.setOnLongClickListenerCallback(listener);
	}

	public void RefreshMap() {
		mTMapView.refreshMap();
	}

	/**
	 * Removes the current path first, so only one path is shown at a time; it also changes the
	 * caller's polyLine width to 20.
	 */
	public void addMapPath(TMapPolyLine polyLine) {

		mTMapView.removeTMapPath();

		polyLine.setLineWidth(20);

		mTMapView.addTMapPath(polyLine);
	}

	public void zoomToPoint(TMapPoint leftPoint, TMapPoint rightPoint) {
		mTMapView.zoomToTMapPoint(leftPoint, rightPoint);
	}

	public void removeMapPath() {
		mTMapView.removeTMapPath();
	}

	/**
	 * Decodes both the start and end bitmaps on every call and sets them as the map's path icons.
	 */
	public void SetMapPathIcon() {
		Bitmap startIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.path_ic_start);
		Bitmap endIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.path_ic_end);

		mTMapView.setTMapPathIcon(startIcon, endIcon);
	}

	/**
	 * Only logs the pressed coordinates; the markers and POIs under the press are ignored.
	 */
	@Override
	public void onLongPressEvent(ArrayList<TMapMarkerItem> markerlist, ArrayList<TMapPOIItem> poilist, TMapPoint point) {
		AppLog.e(mContext, "===Long Press Event==");
		AppLog.e(mContext, "Longtiude : " + point.getLongitude());
		AppLog.e(mContext, "Latitude : " + point.getLatitude());
	}

	@Override
	public boolean onPressEvent(ArrayList<TMapMarkerItem> markerlist, ArrayList<TMapPOIItem> poiItem, TMapPoint tMapPoint, PointF pointF) {

		return false;
	}

	/**
	 * Returns false for every tap, whatever markers are under it, just as onPressEvent does.
	 */
	@Override
	public boolean onPressUpEvent(ArrayList<TMapMarkerItem> markerlist, ArrayList<TMapPOIItem> point, TMapPoint tMapPoint, PointF pointF) {

		for (TMapMarkerItem temItem : markerlist) {
			if (temItem.getID().equals("point")) {
			}
		}
		return false;
	}
}
