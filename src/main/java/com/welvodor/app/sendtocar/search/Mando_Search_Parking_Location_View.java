/*
 * Shows a destination on a map, draws a route to it from the current GPS fix, and lets the user
 * share it or send it. onCreate reads the target coordinates and address from the launching
 * intent. It fills one ResultInfo that serves both the share link and the history record, centres
 * the map on the target, and registers a receiver whose location broadcasts move the position
 * icon. findPathMap requests a route and zooms to the box that spans both points, and the
 * bLocationShow toggle switches the route on and off. The send button stores a history entry and
 * converts the target into a code string that is passed to GenerateQR.
 */
package com.welvodor.app.sendtocar.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.kakao.link.KakaoLinkSender;
import com.eltenix.lib.GeoCodingJNI;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.layout.common.ProgressAlertDialog;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.library.log.AppLog;
import com.skplanet.tmap.ResultInfo;
import com.skplanet.tmap.TMapSearchUtil;
import com.skplanet.tmap.TMapViewEx;
import com.skt.Tmap.TMapData;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapPolyLine;

import java.util.List;

public class Mando_Search_Parking_Location_View extends SearchCommonActivity implements View.OnClickListener {
	private View btnBack;
	private View btnSend;
	private ImageButton btnCurrentPoint;
	private ImageButton btnLocationShow;
	private ImageButton btnSharePopup;
	
	
	private GeoCodingJNI mGeoCoding = new GeoCodingJNI();
	private TMapViewEx mTmap;
	private TMapSearchUtil mTmapUtil;
	private TMapPoint	endPoint;
	private String		strPathAddress;		// 목적지 주소
	private ProgressAlertDialog	progressDlg;
	private SendToCarDB mDBManager;
	
	private boolean	bLocationShow = true;
	private Handler mHandler = new Handler();
	private ResultInfo 	mResultInfo = new ResultInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView. super.onCreate runs after
		// the layout is set, and mGpsLocation, inherited from SearchCommonActivity, is read
		// further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_search_parking_location_view);
		
		super.onCreate(savedInstanceState);
		
		btnSend = findViewById(R.id.sendLayout);
		btnBack = findViewById(R.id.btnBack);
		btnCurrentPoint = (ImageButton)findViewById(R.id.btnCurrentPoint);
		btnLocationShow = (ImageButton)findViewById(R.id.btnLocationShow);
		btnSharePopup = (ImageButton)findViewById(R.id.btnSharePopup);
		
		btnSend.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnCurrentPoint.setOnClickListener(this);
		btnLocationShow.setOnClickListener(this);
		btnSharePopup.setOnClickListener(this);
		
		mTmap = ((TMapViewEx)findViewById(R.id.map));
		mTmap.SetMapPathIcon();
		mTmap.SetIconVisibility(true);
		
		mTmapUtil = new TMapSearchUtil(this);
		
		Intent intent = getIntent();
		// The extra is required. Element 0 is latitude and element 1 is longitude, which matches
		// TMapPoint's (latitude, longitude) constructor order.
		double[] lat_long	= intent.getDoubleArrayExtra("lat_long");
		endPoint 		= new TMapPoint(lat_long[0], lat_long[1]);
		strPathAddress = intent.getStringExtra("address");
		
		// 카카오링크 정보 셋팅
		mResultInfo.SetAddress(strPathAddress); 
		mResultInfo.SetFeatureName(strPathAddress);
		mResultInfo.SetLatitude(endPoint.getLatitude());
		mResultInfo.SetLongitude(endPoint.getLongitude());
		
		// 지도 관련 셋팅
		mTmap.AddMarker(endPoint.getLongitude(), endPoint.getLatitude());
		// The TMapViewEx calls take longitude first, the reverse of TMapPoint.
		mTmap.SetMapCenter(endPoint.getLongitude(), endPoint.getLatitude());
		// Tracking is off so the map stays on the target. btnCurrentPoint turns tracking back on.
		mTmap.SetTrackingMode(false);
		
		// 실시간으로 GPS가 변화하는 정보를 받기위한 리시버
		IntentFilter intentFilter =  new IntentFilter("com.welvodor.sendtocar.action.ACTION_LOCATION_CHANGED");
		// This receiver is unregistered in onDestroy. It only repositions the icon and never
		// redraws the route.
		registerReceiver(mLocationChangeReceiver, intentFilter);
		
		// Without a GPS fix no route is requested and the position icon stays hidden. The receiver
		// shows the icon again on the first location broadcast.
		if(mGpsLocation == null) {
			mTmap.SetIconVisibility(false);
			Toast.makeText(this, "GPS 위치가 탐색되지 않아 경로탐색을 취소합니다. \n GPS를 다시한번 확인하시고 시도해주시기 바랍니다.", Toast.LENGTH_LONG).show();
		} else {
			mTmap.SetLocationPoint(mGpsLocation.getLongitude(), mGpsLocation.getLatitude());
			findPathMap();
		}
		
		mDBManager = new SendToCarDB(this);
	}
	
	final BroadcastReceiver mLocationChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.welvodor.sendtocar.action.ACTION_LOCATION_CHANGED")) {
				// A missing extra falls back to 0.
				double dLat = intent.getDoubleExtra("lat", 0);
				double dLong = intent.getDoubleExtra("long", 0);
				
				mTmap.SetLocationPoint(dLong, dLat);
				if(mTmap.GetIconVisibility() == false) {
					mTmap.SetIconVisibility(true);
				}
			}
		}
	};
	
	/**
	 * When the toggle is on and both points exist, it shows a progress dialog and asks
	 * TMapSearchUtil for a route asynchronously, and the callback zooms and draws the route. When
	 * the toggle is off, it only removes the drawn route.
	 */
	private void findPathMap() {
		if(bLocationShow) {
			if(mGpsLocation != null && endPoint != null) {
				progressDlg = new ProgressAlertDialog(Mando_Search_Parking_Location_View.this);
				progressDlg.show();
				mTmapUtil.PathDrawForMap(new TMapPoint(mGpsLocation.getLatitude(), mGpsLocation.getLongitude()), endPoint, new TMapData.FindPathDataListenerCallback() {
					
					@Override
					public void onFindPathData(TMapPolyLine polyLine) {
						boolean bGPSLongLarger = false;
						boolean bGPSLatLager = false;
						
						if(mGpsLocation.getLongitude() > endPoint.getLongitude()) {
							bGPSLongLarger = true;
						}
						if(mGpsLocation.getLatitude() > endPoint.getLatitude()) {
							bGPSLatLager = true;
						}
						
						// The top edge takes the larger latitude and the left edge the smaller
						// longitude. For example, GPS (37.5, 127.1) and target (37.4, 127.0) set
						// both flags true, giving leftTop (37.5, 127.0) and rightBottom (37.4,
						// 127.1).
						TMapPoint leftTop = new TMapPoint((bGPSLatLager == true ? mGpsLocation.getLatitude() : endPoint.getLatitude()),
								(bGPSLongLarger == true ? endPoint.getLongitude() : mGpsLocation.getLongitude()));
						
						TMapPoint rightBottom = new TMapPoint((bGPSLatLager == true ? endPoint.getLatitude() : mGpsLocation.getLatitude()),
								(bGPSLongLarger == true ? mGpsLocation.getLongitude() : endPoint.getLongitude()));
						
						mTmap.zoomToPoint(leftTop, rightBottom);
						
						mTmap.addMapPath(polyLine);
						
						// The dialog is dismissed one second after the route is added rather than
						// immediately.
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								progressDlg.dismiss();
							}
						}, 1000);
					}
				});
			}
		} else {
			mTmap.removeMapPath();
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mLocationChangeReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnCurrentPoint:
			mTmap.SetTrackingMode(true);
			break;
		case R.id.btnLocationShow:
			bLocationShow = !bLocationShow;
			// The image resource is swapped to match the new toggle state, and the route is then
			// redrawn or removed.
			btnLocationShow.setImageResource((bLocationShow ? R.drawable.search_ic_quick_route_off : R.drawable.search_ic_quick_route_on));
			if(bLocationShow) {
				findPathMap();
			} else {
				mTmap.removeMapPath();
			}
			break;
		case R.id.btnSharePopup:			
			// Installed packages are scanned for KakaoTalk. If it is not installed, its store page
			// opens and the method returns without sharing.
			List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
			boolean isInstalled = false;

			for (int i = 0; i < packages.size(); i++) {
				if (packages.get(i).packageName.equals("com.kakao.talk")) {
					isInstalled = true;
					break;
				}
			}

			if (!isInstalled) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.kakao.talk"));
				startActivity(intent);

				return;
			} else {
				KakaoLinkSender.ShareKakaoLink(this, mResultInfo);
			}

			break;
		case R.id.sendLayout:
			// The history row is written before the code is generated, with false as the second
			// argument.
			mDBManager.InsertHistory(mResultInfo, false);
			
			// The target is converted from WGS84 to the Bessel 1984 ellipsoid, and those converted
			// values are then turned into integer DMS X and Y. The string places DmsY before DmsX
			// after the "01" prefix.
			mGeoCoding.ConvertEllipse(GeoCodingJNI.ELLIPSE_WGS84, GeoCodingJNI.ELLIPSE_BESSEL1984, endPoint.getLongitude(), endPoint.getLatitude());
			AppLog.e(this, "BESSEL : " + mGeoCoding.GetConvertLongitude() + " , " + mGeoCoding.GetConvertLatitude());
			mGeoCoding.ConvertMandoNaviDMS(mGeoCoding.GetConvertLongitude(), mGeoCoding.GetConvertLatitude());
			AppLog.e(this, "BESSEL 0.01s : " + mGeoCoding.GetConvertDmsX() + " , " + mGeoCoding.GetConvertDmsY());
			String strTemp = String.format("01:%d:%d", mGeoCoding.GetConvertDmsY(), mGeoCoding.GetConvertDmsX());
			// A stored audio mode greater than 0 passes true to GenerateQR.
			GenerateQR(strTemp, mDBManager.GetAudioMode() > 0 ? true : false);
			break;
		}
	}
}
