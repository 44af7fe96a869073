/*
 * Drives the destination-search screen: a map, a keyword, voice and contacts search, a result
 * list, and buttons that send, reserve, share or bookmark the chosen place. Search, long-press,
 * history and list picks all write the selected place into mCurrentInfo, show its name and
 * address, mark it on the map, store it as the last place and optionally draw a route from the
 * current GPS fix. Search callbacks and the GPS and reservation broadcasts update the views,
 * posting list changes through mHandler. Views must be bound in onCreate before any listener
 * fires, and the two receivers registered there are unregistered in onDestroy.
 */
package com.welvodor.app.sendtocar.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kakao.link.KakaoLinkSender;
import com.eltenix.lib.GeoCodingJNI;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.layout.common.EditTextEx;
import com.welvodor.app.sendtocar.layout.common.Popup_Option_Menu;
import com.welvodor.app.sendtocar.layout.common.ProgressAlertDialog;
import com.welvodor.app.sendtocar.layout.common.Search_Voice_control;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.remote.Mando_remote_main;
import com.welvodor.app.sendtocar.search.service.PilotReservationService;
import com.welvodor.app.sendtocar.search.service.ShakeService;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.library.log.AppLog;
import com.skplanet.tmap.ResultInfo;
import com.skplanet.tmap.TMapSearchUtil;
import com.skplanet.tmap.TMapViewEx;
import com.skt.Tmap.TMapData;
import com.skt.Tmap.TMapMarkerItem;
import com.skt.Tmap.TMapPOIItem;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapPolyLine;
import com.skt.Tmap.TMapView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One activity acts as the click listener for every button; onClick tells them apart by view id,
 * and the map, search helper, voice view and database feed it through the listener fields below.
 */
public class Mando_Search_Main extends SearchCommonActivity implements View.OnClickListener
{
	/// Local Log flag
	private static final boolean EVENT_CREATE	 		 = false;

	/**
	 * Also the view that takes focus after a keyword search or back press, which pulls focus off
	 * the search box.
	 */
	private View 			btnRemote; 						/// 최종조작화면 이동버튼.
	private View 			btnVoiceRecog; 					/// 음성인식/음성명령버튼.
	private View 			btnSend; 						/// 보내기 영역.
	private ListView 		mSearchResultList; 				/// 검색결과및 주소록에서 선택된 검색결과 보여짐.
	private RelativeLayout 	titleLayout; 					/// 검색바
	private RelativeLayout 	contentHolder; 					/// 지도 표시를 위한 공간.
	/**
	 * Focus on this box opens the search history list, and the IME done action starts a keyword
	 * search.
	 */
	private EditTextEx 		mSearchEditView; 				/// 검색키워드
	private View 			loadAddress; 					/// 주소록 
	private View 			saveAddress; 					/// 주소록에 저장할 현재 검색바 위치.
	private View 			locationSearch; 				/// 경로보기.
	private View 			layoutBottom; 					/// 보내기~ 검색바 포함 영역.
	private View 			btnSendList; 					/// 최근보낸 목록.
	private View 			btnFavorite; 					/// 즐겨찾기.
	private View 			btnReserve; 					/// 예약 보내기.
	private View 			btnParkingList; 				/// 주차리스트.
	/**
	 * Public, unlike the other buttons; its icon shows whether the bottom area is open or hidden.
	 */
	public ImageButton 	btnHide; 						/// 보내기영역 숨기기/보여주기.
	private View 			btnRegHome; 					/// 집으로 등록.
	private View 			btnRegOffice; 					/// 회사로 등록.
	private View 			btnCurrentPoint; 				/// 현재위치로 포인터 이동.
	private View 			btnFavoritePopup; 				/// 즐겨찾기 등록.
	private View 			btnSharePopup; 					/// 공유.
	private UserFontTextView reserveInfo; 					/// 예약전송정보.
	/**
	 * Rebuilt for each history display or search result; GetIsHistory tells which kind of list it
	 * holds.
	 */
	private SearchResultAdapter mAdapter; 					/// 검색결귀 리스트 adapter

	private View btnQuickSend; 								/// 보내기 버튼
	private View btnQuickZoomIn; 								/// 지도 Zoom in 버튼
	private View btnQuickZoomOut; 							/// 지도 Zoom out 버튼
	private View btnQuickSendList; 							/// 최근보낸목록 버튼
	private View btnQuickFavorite; 							/// 즐겨찾기 버튼
	private View btnQuickPos; 								/// 현재위치 버튼
	private View btnQuickParking; 								/// 주차위치 버튼

	private UserFontTextView mFeatureName; 					/// 선택된 목적지명 또는 현재위치명.
	private UserFontTextView mAddress; 						/// 선택된 목적지 주소.
    private Search_Voice_control  layoutVoice; 				/// 음성검색 영역
    private UserFontTextView searchSort; 					/// 검색 결과 정렬순서.
    /**
     * Static and public, so it outlives any one instance; shown when a search starts and hidden
     * when the search completes or fails.
     */
    public static View g_progressBg; 						/// progress bar visibility.

    /**
     * Created anew by findPathMap for each route request and dismissed by mFindPathDataCallback,
     * so only the latest dialog is referenced.
     */
    private ProgressAlertDialog progressDlg;
    
	/// 지도.
	private TMapViewEx mTmap; 
	/**
	 * Every search path goes through this helper: keyword search, address lookup for a
	 * long-pressed point, and route drawing; results come back through mSearchCompleteListener.
	 */
	private TMapSearchUtil searchUtil; 
	//// 좌표계 변환.
	private GeoCodingJNI mGeoCoding = new GeoCodingJNI(); 	 

	/// input method
	private InputMethodManager IMM;

	/// database
	private static SendToCarDB mDBManager;

	/**
	 * Holds the current destination; a latitude of 0.0 means none is set, and most buttons check
	 * that before acting. It is replaced, not edited, when a new place is picked, except after a
	 * long press, where OnConvertComplete fills in name and address later.
	 */
	private ResultInfo mCurrentInfo = new ResultInfo(); 	/// 지도 상에 선택되어진 마커 아이템.

	/**
	 * Chooses the comparator used by OnComplete and the sort toggle; the label text switches with
	 * it.
	 */
	private boolean mIsDistanceSort = true; 				/// 검색 결과 정렬 순서 (true:거리순, false : 정확도순)
	/**
	 * Set only when a hide or show finishes, so during the hide animation it still reads false.
	 */
	private boolean mIsFullMap = false; 					/// 보내기 영역 숨기기/보여주기 버튼으로 제어. 전체 지도보기 flag.
	/**
	 * True while the quick-menu animation runs; onClick ignores every click until it ends.
	 */
	private boolean mIsAnimating = false; 					/// Animation 중복클릭 방지를 위해.
	/**
	 * Whether a route to the destination is drawn; findPathMap reads it and the route button flips
	 * it.
	 */
	private boolean mIsLocationSearchOn = false; 	 
	/// 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Android requires the window feature request before setContentView; both come before the
		// base onCreate here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_search_main);

		super.onCreate(savedInstanceState);

		///INPUT METHOD INFORMATION
		IMM = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 

		//// 검색 정보 표시 field
		mFeatureName = (UserFontTextView) findViewById(R.id.featureName);
		// Both fields start empty and are filled only when a stored place passes the check below.
		mAddress = (UserFontTextView) findViewById(R.id.address);
		// Text is cleared so nothing shows until a place is restored or chosen.
		mFeatureName.setText("");
		mAddress.setText("");

		///
		mDBManager = new SendToCarDB(this);

		/// Map
		mTmap = (TMapViewEx) findViewById(R.id.map);
		// The map needs its key set before it can load tiles or take events.
		mTmap.SetMapAPIKey("YOUR_TMAP_API_KEY");
		// A long press on the map becomes the new destination through mTMapLongClickListener.
		mTmap.SetOnLongPressEventListener(mTMapLongClickListener);

		searchUtil = new TMapSearchUtil(this);
		// One listener serves keyword results, search errors and long-press address lookups.
		searchUtil.SetOnCompleteListener(mSearchCompleteListener);

		mFeatureName.setOnClickListener(this);
		// Tapping the name or address recenters the map on the destination.
		mAddress.setOnClickListener(this);

		// Restores the destination stored by SetLastPOI in an earlier session.
		ResultInfo lastInfo = mDBManager.GetLastPOI();
		if(lastInfo != null) {
			// Either coordinate at 0.0 counts as no stored place, so the map keeps its own
			// position.
			if((lastInfo.GetLongitude() != 0.0) && (lastInfo.GetLatitude() != 0.0))  {
				mCurrentInfo = lastInfo;
				mFeatureName.setText(lastInfo.GetFeatureName());
				mAddress.setText(lastInfo.GetAddress());
	
				mTmap.AddMarker(lastInfo.GetLongitude(),lastInfo.GetLatitude());
				mTmap.SetMapCenter(lastInfo.GetLongitude(),lastInfo.GetLatitude());
			}
		}

		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		contentHolder = (RelativeLayout) findViewById(R.id.contentHolder);
		btnRemote = findViewById(R.id.btnRemote);
		btnVoiceRecog = findViewById(R.id.btnVoiceRecog);
		btnSend = findViewById(R.id.sendLayout);
		// The result list starts hidden and is shown only for history or multiple search results.
		mSearchResultList = (ListView) findViewById(R.id.searchList);
		btnRemote.setOnClickListener(this);
		btnVoiceRecog.setOnClickListener(this);
		btnSend.setOnClickListener(this);
        // Click sound is turned off for the send area.
        btnSend.setSoundEffectsEnabled(false);

		/// about Voice Recog view
		layoutBottom = findViewById(R.id.bottomLayout);
		layoutVoice = (Search_Voice_control) findViewById(R.id.voiceLayout);
		// Voice results arrive in mVoiceResultListener, which runs the search and restores the
		// bottom area.
		layoutVoice.SetOnResultListener(mVoiceResultListener);
		loadAddress = findViewById(R.id.loadAddress);
		saveAddress = findViewById(R.id.saveAddress);
		locationSearch = findViewById(R.id.locationSearch);
		loadAddress.setOnClickListener(this);
		saveAddress.setOnClickListener(this);
		locationSearch.setOnClickListener(this);

		mSearchEditView = (EditTextEx) findViewById(R.id.searchText);
		mSearchEditView.setOnEditorActionListener(mSearchEditListener);
		mSearchEditView.setOnFocusChangeListener(mSearchEditFocusListener);
		mSearchEditView.SetOnKeyPreImeListener(mEditKeyPreImeListener);
		// Clearing focus keeps the history list from opening until the user taps the box.
		mSearchEditView.clearFocus();
		mSearchResultList.setVisibility(View.INVISIBLE);

		/// left bottom send info item. 
		btnSendList = findViewById(R.id.btnSendList);
		btnFavorite = findViewById(R.id.btnFavorite);
		btnReserve = findViewById(R.id.btnReserve);
		btnParkingList = findViewById(R.id.btnParkingList);
		btnHide = (ImageButton) findViewById(R.id.btnHide);
		btnRegHome = findViewById(R.id.btnRegHome);
		btnRegOffice = findViewById(R.id.btnRegOffice);
		btnSendList.setOnClickListener(this);
		btnFavorite.setOnClickListener(this);
		btnReserve.setOnClickListener(this);
		btnParkingList.setOnClickListener(this);
		btnHide.setOnClickListener(this);
		btnRegHome.setOnClickListener(this);
		btnRegOffice.setOnClickListener(this);

		btnCurrentPoint = findViewById(R.id.btnCurrentPoint);
		btnFavoritePopup = findViewById(R.id.btnFavoritePopup);
		btnSharePopup = findViewById(R.id.btnSharePopup);
		btnCurrentPoint.setOnClickListener(this);
		btnFavoritePopup.setOnClickListener(this);
		btnSharePopup.setOnClickListener(this);

		reserveInfo = (UserFontTextView) findViewById(R.id.reserveInfo);
		g_progressBg = findViewById(R.id.progressBg);
		searchSort = (UserFontTextView) findViewById(R.id.searchSort);
		searchSort.setOnClickListener(this);

		// Anchors the map holder between the title bar and the bottom area, the layout used
		// whenever the bottom area is shown.
		MapResize(layoutBottom.getId());

		/// quick button views...
		btnQuickSend = findViewById(R.id.btnQuickSend);
		btnQuickZoomIn = findViewById(R.id.btnQuickZoomIn);
		btnQuickZoomOut = findViewById(R.id.btnQuickZoomOut);
		btnQuickSendList = findViewById(R.id.btnQuickRecent);
		btnQuickFavorite = findViewById(R.id.btnQuickFavorite);
		btnQuickPos = findViewById(R.id.btnQuickPos);
		btnQuickParking = findViewById(R.id.btnQuickParking);
		btnQuickSend.setOnClickListener(this);
		btnQuickZoomIn.setOnClickListener(this);
		btnQuickZoomOut.setOnClickListener(this);
		btnQuickSendList.setOnClickListener(this);
		btnQuickFavorite.setOnClickListener(this);
		btnQuickPos.setOnClickListener(this);
		btnQuickParking.setOnClickListener(this);
		// The quick buttons exist only for full-map mode and start hidden with margins reset.
		QuickMenuVisable(false);

		locationSearchText = (UserFontTextView) findViewById(R.id.locationSearchText);
		locationSearchImg = (ImageView) findViewById(R.id.locationSearchImg);
		// The text and icon show the action the next tap will do, so the label reads hide while a
		// route is on.
		locationSearchText.setText(mIsLocationSearchOn ? "경로숨기기" : "경로보이기");
		locationSearchImg.setBackgroundResource(mIsLocationSearchOn ? R.drawable.search_ic_route_off : R.drawable.search_ic_route_on);

		/// register GPS listener.
		super.GPSOn();
		// The same action string is checked again inside mLocationChangeReceiver.
		IntentFilter intentFilter = new IntentFilter("com.welvodor.sendtocar.action.ACTION_LOCATION_CHANGED");
		registerReceiver(mLocationChangeReceiver, intentFilter);
		
		/// RESERVE SEND COMPLETE.
		IntentFilter reserveFilter = new IntentFilter("sendtocar.action.ACTION_RESERVE_SEND_COMPLETE");
		// Lets a finished reserved send clear the reservation display while this screen is open.
		registerReceiver(mReserveReceiver,reserveFilter);
	}

	/**
	 * Shows or hides all seven quick buttons together; outside full-map mode it also collapses
	 * their margins back to their resting spots.
	 */
	private void QuickMenuVisable(boolean aState)
	{
		btnQuickSend.setVisibility(aState ? View.VISIBLE : View.INVISIBLE);
		btnQuickZoomIn.setVisibility(aState ? View.VISIBLE : View.INVISIBLE);
		btnQuickZoomOut.setVisibility(aState ? View.VISIBLE : View.INVISIBLE);
		btnQuickSendList.setVisibility(aState ? View.VISIBLE : View.INVISIBLE);
		btnQuickFavorite.setVisibility(aState ? View.VISIBLE : View.INVISIBLE);
		btnQuickPos.setVisibility(aState ? View.VISIBLE : View.INVISIBLE);
		btnQuickParking.setVisibility(aState ? View.VISIBLE : View.INVISIBLE);

		// During the show animation mIsFullMap is still false, so this reset gives the animation a
		// zero-margin start.
		if(!mIsFullMap)
		{
			/// margin set
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) btnQuickParking.getLayoutParams();
			// Only parking's left margin is kept, as fixLeft, the shared left edge for the zoom
			// buttons.
			param.bottomMargin = 0;
			btnQuickParking.setLayoutParams(param);

			// fixLeft is parking's left margin, copied into both zoom buttons so they line up with
			// the stack again.
			int fixLeft = param.leftMargin;
			param = (RelativeLayout.LayoutParams) btnQuickPos.getLayoutParams();
			param.bottomMargin = 0;
			btnQuickPos.setLayoutParams(param);

			param = (RelativeLayout.LayoutParams) btnQuickSendList.getLayoutParams();
			param.bottomMargin = 0;
			btnQuickSendList.setLayoutParams(param);

			param = (RelativeLayout.LayoutParams) btnQuickFavorite.getLayoutParams();
			param.bottomMargin = 0;
			btnQuickFavorite.setLayoutParams(param);

			param = (RelativeLayout.LayoutParams) btnQuickZoomOut.getLayoutParams();
			param.leftMargin = fixLeft;
			btnQuickZoomOut.setLayoutParams(param);

			param = (RelativeLayout.LayoutParams) btnQuickZoomIn.getLayoutParams();
			param.leftMargin = fixLeft;
			btnQuickZoomIn.setLayoutParams(param);
		}
	}

	/**
	 * Fans the quick buttons out from a shared corner: four stack upward and two spread right,
	 * each moved by a whole number of its own sizes. After the animation the margins are set to
	 * the same offsets so the buttons stay where they ended.
	 */
	private void QuickMenuShow(final boolean aState)
	{
		QuickMenuVisable(aState);

		// Favourite moves one own-height; the next three use two, three and four heights, matching
		// the bottom margins set on animation end.
		Animation ani1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, aState ? -1f : 1f);
		ani1.setDuration(500);
		ani1.setFillEnabled(true);
		Animation ani2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, aState ? -2f : 2f);
		ani2.setDuration(500);
		ani2.setFillEnabled(true);
		Animation ani3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, aState ? -3f : 3f);
		ani3.setDuration(500);
		ani3.setFillEnabled(true);
		Animation ani4 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, aState ? -4f : 4f);
		ani4.setDuration(500);
		ani4.setFillEnabled(true);


		// Zoom-out moves one own-width right and zoom-in two widths, matching their left-margin
		// offsets below.
		Animation ani5 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, aState ? 1f : -1f,
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
		ani5.setDuration(500);
		ani5.setFillEnabled(true);
		Animation ani6 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, aState ? 2f : -2f,
				Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
		ani6.setDuration(500);
		ani6.setFillEnabled(true);
		// Only this animation has a listener; all six share the 500 ms duration, so its end stands
		// for the whole group.
		ani6.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				// Blocks onClick for as long as the buttons are moving.
				mIsAnimating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			// Turns the animated offsets into layout margins. Example: with 60-pixel buttons,
			// parking gets a bottom margin of 240, position 180, recent 120 and favourite 60, the
			// same heights the animations moved them.
			@Override
			public void onAnimationEnd(Animation animation) {
				/// margin set
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) btnQuickParking.getLayoutParams();
				// Parking moved four heights, so its bottom margin is four heights; when hiding,
				// the margin drops to zero.
				param.bottomMargin = aState ? btnQuickParking.getHeight() * 4 : 0;
				btnQuickParking.setLayoutParams(param);

				// fixLeft is taken before the zoom margins change, so hiding puts both zoom
				// buttons back on parking's left edge.
				final int fixLeft = param.leftMargin;
				param = (RelativeLayout.LayoutParams) btnQuickPos.getLayoutParams();
				param.bottomMargin = aState ? btnQuickPos.getHeight() * 3 : 0;
				btnQuickPos.setLayoutParams(param);

				param = (RelativeLayout.LayoutParams) btnQuickSendList.getLayoutParams();
				param.bottomMargin = aState ? btnQuickSendList.getHeight() * 2 : 0;
				btnQuickSendList.setLayoutParams(param);

				param = (RelativeLayout.LayoutParams) btnQuickFavorite.getLayoutParams();
				param.bottomMargin = aState ? btnQuickFavorite.getHeight() : 0;
				btnQuickFavorite.setLayoutParams(param);

				param = (RelativeLayout.LayoutParams) btnQuickZoomOut.getLayoutParams();
				// Adds one button width to the current left margin, matching the one-width slide
				// of ani5.
				param.leftMargin = aState ? param.leftMargin + btnQuickZoomOut.getWidth() : fixLeft;
				btnQuickZoomOut.setLayoutParams(param);

				param = (RelativeLayout.LayoutParams) btnQuickZoomIn.getLayoutParams();
				// Zoom-in slid two widths, so two widths are added to its left margin.
				param.leftMargin = aState ? param.leftMargin + btnQuickZoomIn.getWidth() * 2 : fixLeft;
				btnQuickZoomIn.setLayoutParams(param);
				
				// Clicks are accepted again only after the margins are set, so a tap cannot land
				// mid-layout.
				mIsAnimating = false;
			}
		});
		
		btnQuickFavorite.startAnimation(ani1);
		btnQuickSendList.startAnimation(ani2);
		btnQuickPos.startAnimation(ani3);
		btnQuickParking.startAnimation(ani4);
		btnQuickZoomOut.startAnimation(ani5);
		// All six start together; each moves by its own distance over the same duration.
		btnQuickZoomIn.startAnimation(ani6);
	}
	
	
	   /// layout change pos view and maphodler..
    private void MapResize(int aboveRes)
    {
	    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)contentHolder.getLayoutParams();
	    param.addRule(RelativeLayout.BELOW, titleLayout.getId());
	    param.addRule(RelativeLayout.ABOVE, aboveRes);
	    contentHolder.setLayoutParams(param);
    }	
    
    /////////////////////////////////////////////////////////
	/// Bind Listener
	/////////////////////////////////////////////////////////
	   /// register reservation send completer 
	final BroadcastReceiver mReserveReceiver =
        new BroadcastReceiver() {
            // Runs only for the reservation-complete action registered in onCreate.
            @Override
            public void onReceive(Context context, Intent intent)
            { 
                // Clears the reservation label and the reserve button's selected state; the
                // database entry is not touched here.
                if(intent.getAction().equals("sendtocar.action.ACTION_RESERVE_SEND_COMPLETE"))
                {
        			reserveInfo.setVisibility(View.INVISIBLE);
        			btnReserve.setSelected(false);
                }
            }
     };
	
	   /// GPS Location Update
	final BroadcastReceiver mLocationChangeReceiver =
            new BroadcastReceiver() {
                // Moves the current-location marker to each broadcast fix and shows the icon the
                // first time a fix arrives.
                @Override
                public void onReceive(Context context, Intent intent)
                { 
                    if(intent.getAction().equals("com.welvodor.sendtocar.action.ACTION_LOCATION_CHANGED"))
                    {
                    	//// 현재위치 표시.
     	                   double dLat = intent.getDoubleExtra("lat", 0.0);
     	                   double dLong = intent.getDoubleExtra("long",0.0);
     	                   // Longitude goes first in this map call, the reverse of the extra
     	                   // order.
     	                   mTmap.SetLocationPoint(dLong, dLat);
                    	if(!mTmap.GetIconVisibility())
                    		mTmap.SetIconVisibility(true);
                    }
                }
    };	
    
	  /// invoke long click listener
	final TMapView.OnLongClickListenerCallback mTMapLongClickListener = new TMapView.OnLongClickListenerCallback()  
	{
		// A long press sets a new destination with coordinates only; name and address arrive later
		// in OnConvertComplete, which also marks, stores and routes it.
		@Override
		public void onLongPressEvent(ArrayList<TMapMarkerItem> makers, ArrayList<TMapPOIItem> poilist,TMapPoint point) {
			AppLog.e(Mando_Search_Main.this,"===Long Press Event==");
			AppLog.e(Mando_Search_Main.this,"Longtiude : " + point.getLongitude());
			AppLog.e(Mando_Search_Main.this,"Latitude : " + point.getLatitude());
			// A fresh object is used so the previous destination, which may be stored as history,
			// is not changed.
			mCurrentInfo = new ResultInfo();
			mCurrentInfo.SetLatitude(point.getLatitude());
			mCurrentInfo.SetLongitude(point.getLongitude());
			
			searchUtil.convertPOIToAddress(point.getLatitude(), point.getLongitude());
		}};		
		
       /// hide soft-input when keypreime listener invokeed...
   	final EditTextEx.OnKeyPreImeListener mEditKeyPreImeListener= new EditTextEx.OnKeyPreImeListener()  
   	{
		// Hides the soft keyboard when the edit box reports a key before the IME handles it.
		@Override
		public void OnkeyPreImeChange(KeyEvent event) {
			IMM.hideSoftInputFromWindow(mSearchEditView.getWindowToken() , 0);
		}
   	};
		
	   /// Search keypad with focus change listener
	final View.OnFocusChangeListener mSearchEditFocusListener = new View.OnFocusChangeListener()
	{
		// Gaining focus shows the stored search history in place of the map; with no history
		// nothing changes and the map stays.
		public void onFocusChange(View v, boolean hasFocus ) 
		{
			if(hasFocus)
			{
				ArrayList<ResultInfo> results = mDBManager.SelectSearchHistory();
				if(!results.isEmpty())
				{
					// true marks history mode: rows show delete buttons, hide distances, and the
					// sort toggle leaves them alone.
					mAdapter = new SearchResultAdapter(getApplicationContext(), results, true);

					// The view swap is posted through mHandler, the same path used for search
					// results.
					mHandler.post(new Runnable() {
						public void run() {
							mTmap.setVisibility(View.INVISIBLE);
							mSearchResultList.setVisibility(View.VISIBLE);
							mSearchResultList.bringToFront();
							mSearchResultList.setAdapter(mAdapter);
							mSearchResultList.invalidate();
						}
					});
				}
			}
		}
	};

   	  /// voice recognition result listener.
	final Search_Voice_control.OnResultListener mVoiceResultListener = new Search_Voice_control.OnResultListener()  
	{
		// Puts the spoken text in the search box and runs it as a normal keyword search, then
		// returns the screen to the layout it had before voice started.
		@Override
		public void OnResult(String result) {
			mSearchEditView.setText(result);

			// false means the text is not from the address book, so even a single result is shown
			// as a list.
			searchUtil.SearchKeyword(mSearchEditView.getText().toString(), false);
			// The bottom area returns in send mode; in full-map mode the quick buttons come back
			// in its place.
			if(!mIsFullMap)  /// 보내기모드
				layoutBottom.setVisibility(View.VISIBLE);
			else   /// 지도보기 모드(map full screen mode)
				QuickMenuVisable(true);
			
			layoutVoice.setVisibility(View.GONE);
			g_progressBg.setVisibility(View.VISIBLE);
						
			// Voice start stopped the reservation service, so it is started again when a
			// reservation is still stored.
			if(mDBManager.GetReserved() != null)
			{	
			    startService(new Intent(Mando_Search_Main.this.getApplicationContext(),PilotReservationService.class));
			    
			    reserveInfo.setVisibility(View.VISIBLE);
				btnReserve.setSelected(true);
			}
			// Re-anchors the map above the bottom area, undoing the voice layout anchor set when
			// voice started.
			MapResize(layoutBottom.getId());
		}};	

    	  /// edit text listener
	final TextView.OnEditorActionListener mSearchEditListener = new TextView.OnEditorActionListener() 
	{
		// Handles only the IME done action and returns true for it; other actions return false and
		// go to the default handling.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean bRet = false;
			if (actionId == EditorInfo.IME_ACTION_DONE){
				IMM.hideSoftInputFromWindow(v.getWindowToken() , 0);
				// Moving focus to the remote button takes it off the search box, so the next tap
				// on the box fires the focus listener and shows history again.
				btnRemote.requestFocus();
				searchUtil.SearchKeyword(v.getText().toString(), false);
				g_progressBg.setVisibility(View.VISIBLE);
				
				bRet = true;
			}
			return bRet;
		}
	};
	
	  /// search result listener
	final Handler mHandler = new Handler();
	/**
	 * Orders results by ascending distance.
	 */
	final Comparator<ResultInfo> comperatorDistance = new Comparator<ResultInfo>() {
		@Override
		public int compare(ResultInfo lhs, ResultInfo rhs) {
			return Double.compare(lhs.GetDistance(), rhs.GetDistance());
		}
	};
	/**
	 * Orders results by ascending index, the order the search returned them in.
	 */
	final Comparator<ResultInfo> comperatorMatch = new Comparator<ResultInfo>() {
		@Override
		public int compare(ResultInfo lhs, ResultInfo rhs) {
			return Integer.compare(lhs.GetIndex(), rhs.GetIndex());
		}
	};
	
	///search conplete listener...
	final TMapSearchUtil.OnCompleteListener mSearchCompleteListener = new TMapSearchUtil.OnCompleteListener(){

		// A failed search hides the progress background and shows a retry dialog; the current
		// destination stays as it was.
		@Override
		public void OnSearchError(String msg) {
			g_progressBg.setVisibility(View.INVISIBLE);
			AlertDialogEx dialog = new AlertDialogEx(Mando_Search_Main.this,true);
			dialog.setTitle("검색실패");
			dialog.setAlertText("검색에 실패하였습니다. 다시 시도해주세요.");
			dialog.show();
		}

		// Handles keyword results three ways: none shows a dialog; exactly one from an
		// address-book lookup becomes the destination; anything else fills the result list.
		@Override
		public void OnComplete(final ArrayList<ResultInfo> results,boolean bLoadAddrBook) {
			AppLog.e(Mando_Search_Main.this.getApplicationContext(),"OnComplete");
			
			g_progressBg.setVisibility(View.INVISIBLE);
			// Restarts the reservation service and its display whenever a reservation is stored,
			// as after voice search.
			if(mDBManager.GetReserved() != null) /// 예약전송정보 표시 
			{
			    startService(new Intent(Mando_Search_Main.this.getApplicationContext(),PilotReservationService.class));
			    
			    reserveInfo.setVisibility(View.VISIBLE);
				btnReserve.setSelected(true);
			}

			if(results.size() == 0)
			{
				AlertDialogEx dialog = new AlertDialogEx(Mando_Search_Main.this,true);
				dialog.setTitle("검색결과없음");
				dialog.setAlertText("검색된 결과가 존재하지 않습니다.");
				dialog.show();
			}
			else if(results.size() == 1 && bLoadAddrBook)   //// 주소록에서 가져온경우 결과가 1개만 나오면 바로 처리.
			{
				ResultInfo result = results.get(0);
				mCurrentInfo = result;
				mTmap.SetMapCenter(result.GetLongitude(),result.GetLatitude());
		    	mTmap.AddMarker(result.GetLongitude(),result.GetLatitude());
				mFeatureName.setText(result.GetFeatureName());
				mAddress.setText(result.GetAddress());
				
				// Only picks made here and in the result list go into search history; long-press
				// picks are stored as last place only.
				mDBManager.InsertSearchHistory(result);
				mDBManager.SetLastPOI(result);

				findPathMap(); 
			}
			else
			{
				// false marks real results, so rows show distance and can be re-sorted.
				mAdapter = new SearchResultAdapter(getApplicationContext(), results, false);
				// Distance mode sorts at once; otherwise the order from the search is kept, the
				// same order comperatorMatch restores.
				if(mIsDistanceSort)
					mAdapter.sort(comperatorDistance);

				mHandler.post(new Runnable() {
					public void run() {
						mTmap.setVisibility(View.INVISIBLE);
						mSearchResultList.setVisibility(View.VISIBLE);
						mSearchResultList.bringToFront();
						mSearchResultList.setAdapter(mAdapter);
						mSearchResultList.invalidate();
					}
				});
			}
		}

		// Completes a long-press destination: the one address string is used as both name and
		// address, then the point is marked, stored as last place and routed.
		@Override
		public void OnConvertComplete(final String address) {
			mHandler.post(new Runnable() {
				public void run() {
					// mCurrentInfo is the object made in the long-press listener, unless another
					// pick replaced it before this ran.
					mCurrentInfo.SetFeatureName(address);
					mCurrentInfo.SetAddress(address);
					mFeatureName.setText(address);
					mAddress.setText(address);
					
					mTmap.AddMarker(mCurrentInfo.GetLongitude(),mCurrentInfo.GetLatitude());
					mDBManager.SetLastPOI(mCurrentInfo);

					findPathMap(); 
				}
			});
		}};

	  
	  /// map path drawing...
	final TMapData.FindPathDataListenerCallback mFindPathDataCallback = new TMapData.FindPathDataListenerCallback(){
		// Fits the map to the box spanning the GPS fix and the destination, then draws the route.
		// Example: GPS at (37.5, 127.0) and destination at (37.4, 127.1) give leftTop (37.5,
		// 127.0) and rightBottom (37.4, 127.1): the larger latitude and smaller longitude on
		// top-left, the opposite corner on bottom-right.
		@Override
		public void onFindPathData(TMapPolyLine tpl) {
			boolean bGPSLongLarger = mGpsLocation.getLongitude() > mCurrentInfo.GetLongitude();
			boolean bGPSLatLager = mGpsLocation.getLatitude()> mCurrentInfo.GetLatitude();
			TMapPoint leftTop = new TMapPoint(bGPSLatLager ? mGpsLocation.getLatitude() : mCurrentInfo.GetLatitude(),
					bGPSLongLarger ? mCurrentInfo.GetLongitude() : mGpsLocation.getLongitude());
			TMapPoint rightBottom = new TMapPoint(bGPSLatLager ? mCurrentInfo.GetLatitude() : mGpsLocation.getLatitude(),
					bGPSLongLarger ? mGpsLocation.getLongitude(): mCurrentInfo.GetLongitude());			   
			// Zooming before the path is added frames both endpoints.
			mTmap.zoomToPoint(leftTop, rightBottom);		   
			mTmap.addMapPath(tpl);
	
			// The progress dialog opened in findPathMap closes one second after drawing, not at
			// once.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					progressDlg.dismiss();				
				}
			},1000);
		}};
	  
	///////////////////////////////////////////////////////////
	/// Java Override function.
	////////////////////////////////////////////////////////////	
    @Override
    protected void onResume() {
    	// A stored reservation is shown on every resume, so changes made on other screens show up
    	// here.
    	ResultInfo info = mDBManager.GetReserved();
    	if(info != null) //// 예약정보 복원.
    	{
    		reserveInfo.setText(info.GetAddress());
    		reserveInfo.setVisibility(View.VISIBLE);
    		btnReserve.setSelected(true);
		    // Starts the service only when its static flag says it is not already running.
		    if(!PilotReservationService.aliveService)  
		     startService(new Intent(getApplicationContext(),PilotReservationService.class));
    	}
    	else
    	{
    		reserveInfo.setVisibility(View.INVISIBLE);
    		btnReserve.setSelected(false);
    	}
    	super.onResume();
    }    
    
    @Override
	public void onClick(View v) 
	{
    	// Clicks are dropped while the quick menu animates, since its end handler sets margins on
    	// the very buttons being clicked.
    	if(!mIsAnimating) 
    	{
    		// The keyboard is hidden before any button action, whichever button it is.
    		IMM.hideSoftInputFromWindow(mSearchEditView.getWindowToken() , 0);
    		switch (v.getId()) {
    		/// 검색바 명칭 또는 주소 클릭시
    		case R.id.featureName:
    		case R.id.address:
    			// Recenters only when a destination exists, and turns off tracking so the map does
    			// not jump back to the GPS fix.
    			if(mCurrentInfo.GetLatitude() != 0.0)
    			{
    				mTmap.SetTrackingMode(false);
    				mTmap.SetMapCenter(mCurrentInfo.GetLongitude(),mCurrentInfo.GetLatitude());
    			}
    			break;
    			/// 지도보기 up/down 토글
    		case R.id.btnHide:
    			// Ignored while voice search is up, because the voice layout holds the bottom area
    			// then.
    			if(layoutVoice.getVisibility() != View.VISIBLE)
    			{
    				// Leaving full-map mode is instant: re-anchor, hide quick buttons, show the
    				// bottom area, flip the flag.
    				if(mIsFullMap)  /// 지도 Full mode
    				{
    					MapResize(layoutBottom.getId());
    					QuickMenuVisable(false);
    					layoutBottom.setVisibility(View.VISIBLE);
    					btnHide.setImageResource(R.drawable.search_ic_download);
    					
    					mIsFullMap = !mIsFullMap;
    				}
    				else
    				{
    					// Entering full-map mode slides the bottom area down by the parent's
    					// height and starts the quick-menu fan-out at the same moment.
    					Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
    							Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_PARENT, 1f);
    					ani.setDuration(500);
    					ani.setAnimationListener(new Animation.AnimationListener(){

    						@Override
    						public void onAnimationStart(Animation animation) {
    							// Re-anchors the map with -1 in place of the bottom layout's id
    							// before the slide, while the bottom area is still visible.
    							MapResize(-1);  /// reset toolbar!!
    							QuickMenuShow(true);
    						}

    						@Override
    						public void onAnimationRepeat(Animation animation) {

    						}

    						@Override
    						public void onAnimationEnd(Animation animation) {
    							layoutBottom.setVisibility(View.GONE);
    							btnHide.setImageResource(R.drawable.search_ic_upload);
    							// The flag flips only here; until then mIsFullMap reads false,
    							// which QuickMenuVisable relies on for its margin reset.
    							mIsFullMap = !mIsFullMap;
    						}
    					});
    					layoutBottom.startAnimation(ani);
    				}
    			}
    			break;
    			/// 현재위치 Find
    		case R.id.btnCurrentPoint:
    			// A null fix means no location has arrived yet; a toast is shown in place of
    			// tracking.
    			if(mGpsLocation == null)
    				Toast.makeText(getApplicationContext(),"GPS 위치를 탐색중입니다.",Toast.LENGTH_SHORT).show();
    			else
    				mTmap.SetTrackingMode(true);
    			break;
    
    		case R.id.btnQuickPos:  /// 빠른메뉴 위치버튼
    			if(mCurrentInfo.GetLatitude() != 0.0)
    			{
    				mTmap.SetTrackingMode(false);
    				mTmap.SetMapCenter(mCurrentInfo.GetLongitude(),mCurrentInfo.GetLatitude());
    			}
    			break;
    			/// 음성검색 시작
    		case R.id.btnVoiceRecog:
    			// The map is anchored above the voice layout, which takes the bottom area's place.
    			MapResize(layoutVoice.getId());
    			if(mIsFullMap)
    				QuickMenuVisable(false);
    			
    			// A stored reservation's service is stopped while voice runs; the voice result or
    			// a back press starts it again.
    			if(mDBManager.GetReserved() != null) //// 예약중 > 음성시작시 예약중지
    			    stopService(new Intent(getApplicationContext(),PilotReservationService.class));
    					    
    			layoutBottom.setVisibility(View.GONE);
    			layoutVoice.setVisibility(View.VISIBLE);
    			layoutVoice.voiceStart();
    			break;
    
    		case R.id.loadAddress: /// load adddress-> contacts
    			{
    				// Request 1 picks a postal address row; onActivityResult reads its text and
    				// searches for it.
    				Intent picker = new Intent(Intent.ACTION_PICK); 
    			    picker.setData(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI);//어떤 데이터를 선택할 것인가 
    			    startActivityForResult(picker, 1);
    			}
    			break;
    			
    		case R.id.saveAddress: /// save address
    			// Request 2 picks a contact, and onActivityResult opens it for editing with the
    			// destination address filled in.
    			if(mCurrentInfo.GetLatitude() != 0.0)
    			{
    				Intent picker = new Intent(Intent.ACTION_PICK); 
    			    picker.setData(ContactsContract.Contacts.CONTENT_URI);//어떤 데이터를 선택할 것인가 
    			    startActivityForResult(picker, 2);	
    			}    		
    			break;
    		case R.id.btnReserve: ///예약하기기능
    			// This case checks longitude, not latitude, for a set destination.
    			if(mCurrentInfo.GetLongitude() != 0.0)
    			{
    				// The button toggles: a stored reservation is cancelled, otherwise the current
    				// destination is reserved.
    				if(mDBManager.GetReserved() != null) //// 예약중 > 클릭시 → 예약취소
    				{
    					reserveInfo.setVisibility(View.INVISIBLE);
    					btnReserve.setSelected(false);
    					mDBManager.RemoveReserved();
    					
    					// Two broadcasts stop the shake and reservation work; the database entry
    					// is removed before them.
    					sendBroadcast(new Intent("sendtocar.action.ACTION_SHAKE_STOP"));
    					sendBroadcast(new Intent("sendtocar.action.ACTION_RESERVATION_STOP"));
    					Toast.makeText(getApplicationContext(), "예약 전송을 취소하였습니다.", Toast.LENGTH_SHORT).show();
    				}
    				else
    				{			
    					reserveInfo.setText(mCurrentInfo.GetAddress());
    					reserveInfo.setVisibility(View.VISIBLE);
    					btnReserve.setSelected(true);
    					// The database entry is written before the services start, so they find
    					// the reservation.
    					mDBManager.InsertReserved(mCurrentInfo);
    
    					/// start shake & reservation service
    					startService(new Intent(getApplicationContext(),ShakeService.class));
    					startService(new Intent(getApplicationContext(),PilotReservationService.class));
    					Toast.makeText(getApplicationContext(), String.format("\"%s\" 위치로 예약전송이 등록되었습니다.",mCurrentInfo.GetFeatureName()), Toast.LENGTH_SHORT).show();
    				}
    			}
    			break;
    
    		// Both the bottom and quick buttons open the recent-send list; request 16 reads the
    		// pick back from its static g_result.
    		case R.id.btnSendList: /// 최근보낸목록
    		case R.id.btnQuickRecent:
    			{
    				Intent intent = new Intent(this, Mando_Search_SendList.class);
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivityForResult(intent, 16);
    			}
    			break;
    			/// 즐겨찾기
    		case R.id.btnFavorite:
    		// Request 17 reads the picked favourite back from that list's static g_result.
    		case R.id.btnQuickFavorite:
    			{
    				Intent intent = new Intent(this, Mando_Search_FavoriteList.class);
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivityForResult(intent, 17);
    			}
    			break;
    			//주차장 위치 정보
    		case R.id.btnParkingList: 
    		case R.id.btnQuickParking:
    			{
    				Intent intent = new Intent(this, Mando_Search_Parking_Location.class);
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				// Started without a result, so a parking pick does not change the destination.
    				startActivity(intent);
    			}
    			break;
    			/// 즐겨찾기 등록.
    		case R.id.btnFavoritePopup:
    			if(mCurrentInfo.GetLatitude() != 0.0)
    			{
    				AlertDialogEx dialog = new AlertDialogEx(this,false);
    				dialog.setTitle("즐겨찾기 추가");
    				dialog.setAlertText(String.format("\"%s\" 목적지를 즐겨찾기에 추가하시겠습니까?",mCurrentInfo.GetFeatureName()));
    				dialog.setOnClickListener(new DialogInterface.OnClickListener() {			
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						if(which == DialogInterface.BUTTON_POSITIVE)
    						{
    							// true marks the entry as a favourite; the send button passes
    							// false to the same call.
    							mDBManager.InsertHistory(mCurrentInfo,true);
    						}
    					}
    				});
    				dialog.show();
    			}
    			break;
    			/// 집/회사등록.
    		case R.id.btnRegHome:
    			if(mCurrentInfo.GetLatitude() == 0.0)
    			{
    				AlertDialogEx dialog = new AlertDialogEx(this,true);
    				dialog.setTitle("목적지 확인");
    				dialog.setAlertText("'집으로' 목적지가 설정되지 않았습니다. 목적지를 검색후 등록해주세요.");
    				dialog.show();
    			}
    			else
    			{
    				AlertDialogEx dialog = new AlertDialogEx(this,false);
    				dialog.setTitle("집으로 등록");
    				dialog.setAlertText(String.format("\"%s\" 목적지를 집으로 등록하시겠습니까?",mCurrentInfo.GetFeatureName()));
    				dialog.setOnClickListener(new DialogInterface.OnClickListener() {			
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						if(which == DialogInterface.BUTTON_POSITIVE)
    						{
    							// Converts WGS84 to Bessel, then to DMS values, and stores "01:"
    							// followed by DMS Y and X. Example: Y 12345 and X 67890 give
    							// "01:12345:67890". The send button uses the same format.
    							mGeoCoding.ConvertEllipse(GeoCodingJNI.ELLIPSE_WGS84, GeoCodingJNI.ELLIPSE_BESSEL1984, mCurrentInfo.GetLongitude(), mCurrentInfo.GetLatitude());
    							mGeoCoding.ConvertMandoNaviDMS(mGeoCoding.GetConvertLongitude(), mGeoCoding.GetConvertLatitude());
    							String strTemp = String.format("01:%d:%d",mGeoCoding.GetConvertDmsY(),mGeoCoding.GetConvertDmsX());					
    							mDBManager.SetQuickHome(strTemp);					
    						}
    					}
    				});
    				dialog.show();
    			}
    			break;
    		case R.id.btnRegOffice:
    			if(mCurrentInfo.GetLatitude() == 0.0)
    			{
    				AlertDialogEx dialog = new AlertDialogEx(this,true);
    				dialog.setTitle("목적지 확인");
    				dialog.setAlertText("'회사로' 목적지가 설정되지 않았습니다. 목적지를 검색후 등록해주세요.");
    				dialog.show();
    			}
    			else
    			{
    				AlertDialogEx dialog = new AlertDialogEx(this,false);
    				dialog.setTitle("회사로 등록");
    				dialog.setAlertText(String.format("\"%s\" 목적지를 회사로 등록하시겠습니까?",mCurrentInfo.GetFeatureName()));
    				dialog.setOnClickListener(new DialogInterface.OnClickListener() {			
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						if(which == DialogInterface.BUTTON_POSITIVE)
    						{
    							// Same conversion and format as the home button, saved as the
    							// company quick entry.
    							mGeoCoding.ConvertEllipse(GeoCodingJNI.ELLIPSE_WGS84, GeoCodingJNI.ELLIPSE_BESSEL1984, mCurrentInfo.GetLongitude(), mCurrentInfo.GetLatitude());
    							mGeoCoding.ConvertMandoNaviDMS(mGeoCoding.GetConvertLongitude(), mGeoCoding.GetConvertLatitude());
    							String strTemp = String.format("01:%d:%d",mGeoCoding.GetConvertDmsY(),mGeoCoding.GetConvertDmsX());					
    							mDBManager.SetQuickCompany(strTemp);					
    						}
    					}
    				});
    				dialog.show();
    			}
    			break;
    			
    		case R.id.btnSharePopup: 
    			{
    				if(mCurrentInfo.GetLatitude() == 0.0)
    				{
    					AlertDialogEx dialog = new AlertDialogEx(this,true);
    					dialog.setTitle("공유확인");
    					dialog.setAlertText("공유하시고자 하는 목적지를 먼저 설정하세요.");
    					dialog.show();
    				}
    				else
    				{
    					// Scans installed package names for the messaging app; without it the
    					// store page opens, otherwise the destination is shared through it.
    					List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
    					boolean isInstalled = false;
    					for(int i=0; i < packages.size(); i++)
    						if(packages.get(i).packageName.equals("com.kakao.talk"))
    						{
    							isInstalled = true;
    							break;
    						}
    
    					if(!isInstalled) 
    					{
    						Intent intent = new Intent(Intent.ACTION_VIEW);
    						intent.setData(Uri.parse("market://details?id=com.kakao.talk"));
    						startActivity(intent);
    					}
    					else  KakaoLinkSender.ShareKakaoLink(this,mCurrentInfo);
    				}
    			}
    			break;
    		// Flips the sort mode and label; a visible list of real results is re-sorted at once,
    		// a history list is not.
    		case R.id.searchSort:
    			mIsDistanceSort = !mIsDistanceSort;
    			searchSort.setText(mIsDistanceSort ? "거리순" : "정확도");
    			if(mSearchResultList.getVisibility() == View.VISIBLE && !mAdapter.GetIsHistory() && mAdapter != null)			
    			{
    				// Going back to accuracy order uses the returned index, restoring the search's
    				// original order.
    				mAdapter.sort(mIsDistanceSort ? comperatorDistance : comperatorMatch);
    				mAdapter.notifyDataSetChanged();
    			}
    			break;
    		case R.id.btnRemote: /// 최종조작화면으로 이동
    			{
    				// CLEAR_TOP plus finish makes the remote screen replace this one.
    				Intent intent = new Intent(this, Mando_remote_main.class);
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(intent);
    				finish();
    			}
    			break;
    		case R.id.sendLayout:
    		case R.id.btnQuickSend:
    			// Records the send in history, converts WGS84 to Bessel and then to DMS, and
    			// passes "01:Y:X" to GenerateQR, with audio on when the stored mode is above 0.
    			if(mCurrentInfo.GetLatitude() != 0.0)
    			{
    				mDBManager.InsertHistory(mCurrentInfo,false);
    				mGeoCoding.ConvertEllipse(GeoCodingJNI.ELLIPSE_WGS84, GeoCodingJNI.ELLIPSE_BESSEL1984, mCurrentInfo.GetLongitude(), mCurrentInfo.GetLatitude());
    
    				AppLog.e(this,"BESSEL : " + mGeoCoding.GetConvertLongitude() + " , " + mGeoCoding.GetConvertLatitude()); 
    				mGeoCoding.ConvertMandoNaviDMS(mGeoCoding.GetConvertLongitude(), mGeoCoding.GetConvertLatitude());
    				AppLog.e(this,"BESSEL 0.01s : " + mGeoCoding.GetConvertDmsX() + " , " + mGeoCoding.GetConvertDmsY()); 
    
    				String strTemp = String.format("01:%d:%d",mGeoCoding.GetConvertDmsY(),mGeoCoding.GetConvertDmsX());
    				GenerateQR(strTemp, mDBManager.GetAudioMode()> 0);
    			}
    			break;
    
    		case R.id.btnQuickZoomIn:
    			mTmap.ZoomIn();
    			break;
    		case R.id.btnQuickZoomOut:
    			mTmap.ZoomOut();
    			break;
    		// Flips route display; findPathMap draws the route or removes it and updates the
    		// label.
    		case R.id.locationSearch: //// 경로보기 토글.
    			mIsLocationSearchOn	= !mIsLocationSearchOn;
        		findPathMap();
    			break;
    		}
		}
	}
	
	/**
	 * Bound in onCreate and updated by findPathMap so the label follows mIsLocationSearchOn.
	 */
	private UserFontTextView locationSearchText;
	private ImageView locationSearchImg;
	/**
	 * Updates the route button, then draws a route from the GPS fix to the destination when
	 * routing is on, or removes the drawn path when it is off. Drawing needs both a GPS fix and a
	 * destination; without them nothing is drawn and no dialog opens.
	 */
	private void findPathMap()
	{
		locationSearchText.setText(mIsLocationSearchOn ? "경로숨기기" : "경로보이기");
		locationSearchImg.setBackgroundResource(mIsLocationSearchOn ? R.drawable.search_ic_route_off : R.drawable.search_ic_route_on);

		if(mIsLocationSearchOn)
		{
			if(mGpsLocation != null && mCurrentInfo.GetLatitude() != 0.0)
			{
				// A new dialog each time, dismissed by mFindPathDataCallback one second after the
				// route draws.
				progressDlg = new ProgressAlertDialog(this);
				progressDlg.show();

				searchUtil.PathDrawForMap(new TMapPoint(mGpsLocation.getLatitude(),mGpsLocation.getLongitude()),
						new TMapPoint(mCurrentInfo.GetLatitude(),mCurrentInfo.GetLongitude()),mFindPathDataCallback);
			}
		}
		else
		{
			mTmap.removeMapPath();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Dispatch on the request codes used by startActivityForResult in this class: 1, 2, 16, 17
		// and 32.
		if(requestCode == 1) /// 주소록에서 가져오기
		{
			if (resultCode == RESULT_OK) { //정상적으로 데이터를 가져왔다면 
				// Reads the DATA1 column of the picked postal row; only the first row is used.
				Cursor cursor = getContentResolver().query(data.getData(), new String[]{ContactsContract.CommonDataKinds.StructuredPostal.DATA1}, null, null, null); 
				cursor.moveToFirst(); 
				String address = cursor.getString(0);
				cursor.close(); 
				
				// true marks an address-book search, so a single match becomes the destination
				// without the list.
				searchUtil.SearchKeyword(address, true);
				g_progressBg.setVisibility(View.VISIBLE);
			}
		}
		else if(requestCode == 2)  /// 주소록 저장.
		{
			if (resultCode == RESULT_OK) 
			{
				// Opens the picked contact for editing with the destination address preset as a
				// postal field.
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setData(data.getData());
				intent.putExtra(ContactsContract.Intents.Insert.POSTAL, mCurrentInfo.GetAddress()); //정해진 KEY를 이용한다
				startActivity(intent);
			}
		}
		else if(requestCode == 16) /// 최근보낸목록선택
		{
			if( resultCode == RESULT_OK)
			{
				// The list activity hands the pick over through its static g_result, not through
				// the result intent.
				mCurrentInfo = Mando_Search_SendList.g_result;
				// Tracking goes off so the map stays on the picked place.
				mTmap.SetTrackingMode(false);
				mTmap.SetMapCenter(mCurrentInfo.GetLongitude(),mCurrentInfo.GetLatitude());
				mTmap.AddMarker(mCurrentInfo.GetLongitude(),mCurrentInfo.GetLatitude());
				mFeatureName.setText(mCurrentInfo.GetFeatureName());
				mAddress.setText(mCurrentInfo.GetAddress());
				mDBManager.SetLastPOI(mCurrentInfo);

				findPathMap();
			}
		}
		else if(requestCode == 17) /// 즐겨찾기 목록선택.
		{
			if( resultCode == RESULT_OK)
			{
				mCurrentInfo = Mando_Search_FavoriteList.g_result;
				mTmap.SetTrackingMode(false);
				mTmap.SetMapCenter(mCurrentInfo.GetLongitude(),mCurrentInfo.GetLatitude());
				mTmap.AddMarker(mCurrentInfo.GetLongitude(),mCurrentInfo.GetLatitude());
				mFeatureName.setText(mCurrentInfo.GetFeatureName());
				mAddress.setText(mCurrentInfo.GetAddress());
				mDBManager.SetLastPOI(mCurrentInfo);

				findPathMap();
			}
		}
		else if(requestCode == 32) /// 옵션메뉴 선택.
		{
			if( resultCode == RESULT_OK)
			{
				// A menu value of 0 starts the remote screen with option 1; any other value, or a
				// missing extra, uses option 2.
				int nMode = data.getIntExtra("menu", 0);
				/// 입력방법 변경.
				Intent intent = new Intent(this, Mando_remote_main.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if(nMode == 0) intent.putExtra("startOption", 1);
				else intent.putExtra("startOption", 2);

				startActivity(intent); 
				finish();
			}
		}

		// The base class still gets every result after this dispatch.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() 
	{
		// Moves focus off the search box first, so back never leaves it focused.
		btnRemote.requestFocus();
		// Back unwinds one layer at a time: voice search first, then the result list, then an exit
		// confirmation.
		if(layoutVoice.getVisibility() == View.VISIBLE) /// 음성인식 중지.
		{
			layoutVoice.voiceStop();
			if(!mIsFullMap) 
				layoutBottom.setVisibility(View.VISIBLE);
			else
				QuickMenuVisable(true);
				
			layoutVoice.setVisibility(View.GONE);
			
			// Back from voice restarts the reservation service stopped when voice began.
			if(mDBManager.GetReserved() != null) //// 예약 음성검색 종료→예약 재개
			{	
				reserveInfo.setVisibility(View.VISIBLE);
				btnReserve.setSelected(true);
			    startService(new Intent(getApplicationContext(),PilotReservationService.class));
			}
			
			MapResize(layoutBottom.getId());
		}
		else if(mSearchResultList.getVisibility() == View.VISIBLE) /// 검색종료
		{
			// Closing the list brings the map back and clears the typed keyword; the destination
			// stays.
			mTmap.setVisibility(View.VISIBLE);
			mSearchResultList.setVisibility(View.GONE);
			mSearchEditView.setText("");
		}
		else  /// 취소
		{
			// Only the positive button finishes; any other choice keeps the screen.
			AlertDialogEx dialog = new AlertDialogEx(this,false);
			dialog.setTitle("알림");
			dialog.setAlertText("종료하시겠습니까?");
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE)
					{
						finish();
					}
				}
			});
			dialog.show();  
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with GPSOn in onCreate; both receivers registered there are unregistered here.
		super.GPSOff();
		unregisterReceiver(mLocationChangeReceiver);
		unregisterReceiver(mReserveReceiver);
		
		layoutVoice.Destroy();
		// mDBManager is static, but a new one is made in each onCreate, so closing it here ends
		// only this instance's connection.
		mDBManager.Close();
		
		 super.onDestroy();
	}	
	
	// 옵션메뉴.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Opens the custom option popup as request 32; returning false keeps the system menu from
		// showing.
		startActivityForResult(new Intent(this,Popup_Option_Menu.class),32); 
		return false;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	/// inner class 
	/////////////////////////////////////////////////////////////////////////////
	private class SearchResultAdapter extends ArrayAdapter<ResultInfo>  
	{
		/**
		 * The same list given to ArrayAdapter, so remove and sort on the adapter change it too and
		 * positions stay in step.
		 */
		private ArrayList<ResultInfo> itemList;
		private boolean mIsHistory = false;
		/**
		 * Set by a long press so the click that follows it is ignored; cleared when the dialog
		 * button is pressed.
		 */
		private boolean isLongTouch = false;
		public SearchResultAdapter(Context context,  ArrayList<ResultInfo> objects, boolean isHistory  ) {
			super(context, 0, objects);
			this.itemList = objects;
			mIsHistory = isHistory;
		}

		public boolean GetIsHistory() { return mIsHistory; }
		/**
		 * Reuses convertView when given and stores the row position in tags, so the click handlers
		 * read the index at click time rather than capture it.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			if(v == null)
			{
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.mando_search_result_list_item, null, false);
			}

			/// set text field...
			View itemLayout = v.findViewById(R.id.itemLayout);
			UserFontTextView itemFeatureName = (UserFontTextView)itemLayout.findViewById(R.id.itemFeatureName);
			UserFontTextView itemAddress = (UserFontTextView)itemLayout.findViewById(R.id.itemAddress);
			UserFontTextView itemDistance = (UserFontTextView)itemLayout.findViewById(R.id.itemDistance);
			ImageButton btnDelete = (ImageButton)itemLayout.findViewById(R.id.itemDelete);
			// Selected state is set on the name on every bind.
			itemFeatureName.setSelected(true);
			itemFeatureName.setText(itemList.get(position).GetFeatureName());
			itemAddress.setText(itemList.get(position).GetAddress());
			double distance = itemList.get(position).GetDistance(); 
			// Under 2000 the value is shown with two decimals, e.g. 1.234 gives "1.23Km"; 2000 or
			// more shows the fixed text.
			String strTemp = "알수없음";
			if(distance < 2000.0) 
				strTemp = String.format("%.2fKm",distance);
			itemDistance.setText(strTemp);
			itemLayout.setTag(position);
			btnDelete.setTag(position);
			// History rows show a delete button and no distance; result rows the reverse.
			btnDelete.setVisibility(mIsHistory ? View.VISIBLE : View.INVISIBLE);
			itemDistance.setVisibility(mIsHistory ? View.INVISIBLE : View.VISIBLE);

			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the entry from stored history and from the list; the adapter change
					// also shrinks itemList, since they share it.
					int index = (Integer) v.getTag();
					mDBManager.RemoveSearchHistory(itemList.get(index));
					mAdapter.remove(itemList.get(index));
					mAdapter.notifyDataSetChanged();
				}
			});

			// A tap makes the row the destination, adds it to history, stores it as last place,
			// routes it, then calls onBackPressed to close the list.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isLongTouch)
					{
						UserFontTextView itemFeatureName = (UserFontTextView)v.findViewById(R.id.itemFeatureName);
						AppLog.i(getContext(),"Item name : " + itemFeatureName.getText());
						int index = (Integer) v.getTag();
						mCurrentInfo = itemList.get(index);

						mTmap.SetMapCenter(mCurrentInfo.GetLongitude(),mCurrentInfo.GetLatitude());
						mTmap.AddMarker(mCurrentInfo.GetLongitude(),mCurrentInfo.GetLatitude());
						mFeatureName.setText(mCurrentInfo.GetFeatureName());
						mAddress.setText(mCurrentInfo.GetAddress());

						mDBManager.InsertSearchHistory(mCurrentInfo);
						mDBManager.SetLastPOI(mCurrentInfo);

						findPathMap();

						IMM.hideSoftInputFromWindow(mSearchEditView.getWindowToken() , 0);
						// The list is visible here, so onBackPressed takes its list-closing branch
						// and shows the map again.
						onBackPressed();
					}
				}
			});
			// A long press offers to add the row as a favourite; returning false lets the click
			// through, which isLongTouch then blocks.
			itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final int index = (Integer) v.getTag();
					isLongTouch = true;
			
					AlertDialogEx dialog = new AlertDialogEx(Mando_Search_Main.this,false);
				    dialog.setTitle("즐겨찾기 추가");
				    dialog.setAlertText(String.format("\"%s\" 목적지를 즐겨찾기에 추가하시겠습니까?",itemList.get(index).GetFeatureName()));
				    dialog.setOnClickListener(new DialogInterface.OnClickListener() {			
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Either dialog button clears isLongTouch so the next tap opens the
							// row again.
							if(which == DialogInterface.BUTTON_POSITIVE)
							{
							    mDBManager.InsertHistory(itemList.get(index),true);
							    isLongTouch = false;
							}
							else
								isLongTouch = false;
						}
					});
				    dialog.show();
					return false;
				}
			});

			return v;
		}
	}	
}
