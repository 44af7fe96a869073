/*
 * Shows a candidate destination next to the currently stored shake reservation, and lets one tap
 * either cancel that reservation or register the candidate. onCreate shows the static
 * g_currentInfo as the candidate and asks SendToCarDB for any existing reservation; the result
 * sets the button text and isReserved. Tapping the reserve layout either broadcasts a stop and
 * removes the reservation, or inserts the candidate and starts ShakeService, and the activity then
 * finishes either way.
 */
package com.welvodor.app.sendtocar.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.search.service.ShakeService;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.skplanet.tmap.ResultInfo;

public class Mando_Search_Reserved extends Activity implements View.OnClickListener {
	/**
	 * The caller must set this before starting the activity, because onCreate dereferences it
	 * immediately.
	 */
	public static ResultInfo g_currentInfo = null;
	
	private ImageButton btnBack;
	private ImageButton btnModify;
	
	private View reserveLayout;
	private UserFontTextView txtWillFautureName;
	private UserFontTextView txtWillAddress;
	private UserFontTextView txtCurrentFautureName;
	private UserFontTextView txtCurrentAddress;
	private UserFontTextView txtReserveText;
	
	private SendToCarDB mDBManager;
	/**
	 * This is true only when the database held a reservation at creation, and it decides what a
	 * tap on reserveLayout does.
	 */
	private boolean isReserved = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_search_reserved);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnModify = (ImageButton)findViewById(R.id.btnEdit);
		
		reserveLayout = findViewById(R.id.reserveLayout);
		
		txtWillFautureName = (UserFontTextView)findViewById(R.id.txtNowFautureName);
		txtWillAddress = (UserFontTextView)findViewById(R.id.txtNowAddress);
		
		txtCurrentFautureName = (UserFontTextView)findViewById(R.id.txtCurrentFautureName);
		txtCurrentAddress = (UserFontTextView)findViewById(R.id.txtCurrentAddress);
		txtReserveText = (UserFontTextView)findViewById(R.id.reserveText);
		
		txtWillFautureName.setText(g_currentInfo.GetFeatureName());
		txtWillAddress.setText(g_currentInfo.GetAddress());
		
		reserveLayout.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnModify.setOnClickListener(this);
		
		mDBManager = new SendToCarDB(this);
		// null means no reservation is stored, so the layout offers to register one.
		ResultInfo mResultInfo = mDBManager.GetReserved();
		
		if(mResultInfo == null) {
			txtCurrentFautureName.setText("");
			txtCurrentAddress.setText("");
			txtReserveText.setText("쉐이킹 예약 등록하기");
		} else {
			txtCurrentFautureName.setText(mResultInfo.GetFeatureName());
			txtCurrentAddress.setText(mResultInfo.GetAddress());
			txtReserveText.setText("현재 예약정보 삭제하기");
			
			isReserved = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The database helper opened in onCreate is closed here.
		mDBManager.Close();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.reserveLayout:
			if(isReserved) {
				// The stop broadcast is sent before the stored reservation is deleted.
				sendBroadcast(new Intent("sendtocar.action.ACTION_SHAKE_STOP"));
				mDBManager.RemoveReserved();
			} else {
				// The candidate is inserted only when IsRunReserveCheck returns false, but
				// ShakeService is started in both cases.
				if(!mDBManager.IsRunReserveCheck()) {
					mDBManager.InsertReserved(g_currentInfo);
				}
				
				startService(new Intent(getApplicationContext(), ShakeService.class));
			}
			
			finish();
			break;
		}
	}
}
