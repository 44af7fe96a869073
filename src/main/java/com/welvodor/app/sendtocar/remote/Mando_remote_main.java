/*
 * The main remote-control screen: a five-page pager (audio, video, DMB, map, system) kept in step
 * with a bottom menu and a title. Bottom-menu taps arrive through OnChange and move the pager.
 * Page changes highlight the matching menu button and set the title. The activity stores itself
 * and a database helper in static fields, which the static navigation methods use; the helper is
 * closed in onDestroy. The options key opens a popup whose OK result restarts this screen on the
 * system page in one of two modes.
 */
package com.welvodor.app.sendtocar.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.welvodor.app.sendtocar.Mando_main;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.RemoteCommonActivity;
import com.welvodor.app.sendtocar.layout.common.CustomViewPager;
import com.welvodor.app.sendtocar.layout.common.Popup_Option_Menu;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.remote.layout.BottomMenuLayout;
import com.welvodor.app.sendtocar.remote.layout.Mando_remote_audio_layout;
import com.welvodor.app.sendtocar.remote.layout.Mando_remote_dmb_layout;
import com.welvodor.app.sendtocar.remote.layout.Mando_remote_map_layout;
import com.welvodor.app.sendtocar.remote.layout.Mando_remote_system_layout;
import com.welvodor.app.sendtocar.remote.layout.Mando_remote_video_layout;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.library.log.AppLog;

public class Mando_remote_main extends RemoteCommonActivity implements BottomMenuLayout.OnMenuChangeListener {
	
	/**
	 * Set in onCreate. The static methods dereference it, so they depend on an instance having
	 * been created first.
	 */
	public static Mando_remote_main g_activity;
	public static boolean controlSlide = false;
	private BottomMenuLayout mBottomButtonList;
	private CustomViewPager mViewPager;
	private UserFontTextView mTitleText;
	private ImageButton mSearchBtn;

	public static SendToCarDB g_DBManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		g_activity = this;
		g_DBManager = new SendToCarDB(this);
		InitView();

		mBottomButtonList.SetAudioMenuPressed(true);
		mBottomButtonList.SetMenuChangeCallback(this);

		// A startOption of 0 or no extra keeps the audio page. Any other value jumps to the system
		// page without animation, with app-setting mode on only for 2; for example, 1 opens the
		// system page with the mode off.
		int nStartOption = getIntent().getIntExtra("startOption", 0);
		if(nStartOption != 0)
		{
			if(nStartOption == 2)
				Mando_remote_system_layout.mAppSettingMode = true;
			else
				Mando_remote_system_layout.mAppSettingMode = false;

			mViewPager.setCurrentItem(4, false);
		}
	}

	@Override
	protected void onDestroy()
	{
		g_DBManager.Close();
		super.onDestroy();
	}

	final ViewPager.OnPageChangeListener mViewPagerChangeListener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{
			AppLog.e(g_activity, "onPageScrollStateChanged : " + state);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
		
		@Override
		public void onPageSelected(int position) 
		{
			AppLog.e(g_activity, "onPageSelected : " + position);
			// These positions follow the same order as the pages built in instantiateItem.
			switch(position)
			{
				case 0 : 
					mBottomButtonList.SetAudioMenuPressed(true);
					mTitleText.setText("Audio");
					break;
				case 1 :
					mBottomButtonList.SetVideoMenuPressed(true);
					mTitleText.setText("Video");
					break;
				case 2 :
					mBottomButtonList.SetDMBMenuPressed(true);
					mTitleText.setText("DMB");
					break;
				case 3 :
					mBottomButtonList.SetMapMenuPressed(true);
					mTitleText.setText("MAP");
					break;
				case 4 :
					mBottomButtonList.SetSystemMenuPressed(true);
					mTitleText.setText("System");
					break;
			}
		}
	};

	private void InitView()
	{
		setContentView(R.layout.mando_remote_layout);

		mViewPager = (CustomViewPager)findViewById(R.id.view_pager);
		mViewPager.setAdapter(new viewAdapter(this));
		mViewPager.setOnPageChangeListener(mViewPagerChangeListener);
		mBottomButtonList = (BottomMenuLayout)findViewById(R.id.bottomMenu);
		mTitleText = (UserFontTextView)findViewById(R.id.titleText);
		mSearchBtn = (ImageButton)findViewById(R.id.btnSearch);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartSearchActivity();
			}
		});
	}

	@Override
	protected void onResume()
	{
		IncreaseBarInit(findViewById(R.id.increaseBarLayout), findViewById(R.id.increaseBar));
		super.onResume();
	}
	
	public void StartSearchActivity()
	{
		Intent intent = new Intent(g_activity, Mando_Search_Main.class);
		// Finishing right after the launch means this screen is not kept behind the search screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		g_activity.startActivity(intent);
		g_activity.finish();
	}

	public static void FinishActivity()
	{
		Intent intent = new Intent(g_activity, Mando_main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		g_activity.startActivity(intent);
		g_activity.finish();
	}

	public static void StartVoiceCommandActivity()
	{
		Intent intent = new Intent(g_activity, Mando_remote_voice_activity.class);
		g_activity.startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// For request 176, any result other than OK unchecks the direct-menu button. Request 32 is
		// the popup from onCreateOptionsMenu: its OK result restarts this activity with
		// startOption 1 when the menu extra is 0 and 2 otherwise, and onCreate turns either value
		// into the system page.
		if(requestCode == 176 && resultCode != RESULT_OK )
			Mando_remote_system_layout.SetDirectMenuButtonCheck(false);
		else if(requestCode == 32 && resultCode == RESULT_OK)
		{
			int nMode = data.getIntExtra("menu", 0);
			Intent intent = new Intent(this, Mando_remote_main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(nMode == 0)
				intent.putExtra("startOption", 1);
			else
				intent.putExtra("startOption", 2);
			
			startActivity(intent);
			finish();				
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnChange(int position) {
		mViewPager.setCurrentItem(position, false);
	}

	private class viewAdapter extends PagerAdapter
	{
		private Context mContext;
		
		public viewAdapter(Context context)
		{
			this.mContext = context;
		}
		
		@Override
		public int getCount() 
		{
			// The count must match the five cases in instantiateItem and onPageSelected.
			return 5;
		}

		@Override
		public boolean isViewFromObject(View pager, Object view) {
			// Each page is its own view, so instantiateItem returns the view itself as the key.
			return pager == view;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// A fresh layout is built every time the pager instantiates a position and is removed
			// in destroyItem, so a page's view state is not kept after it is destroyed.
			switch(position)
			{
				case 0 :
					view = new Mando_remote_audio_layout(mContext);
					break;
				case 1 :
					view = new Mando_remote_video_layout(mContext);
					break;
				case 2 :
					view = new Mando_remote_dmb_layout(mContext);
					break;
				case 3 :
					view = new Mando_remote_map_layout(mContext);
					break;
				case 4 :
					view = new Mando_remote_system_layout(mContext);
					break;
			}
			mViewPager.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object view)
		{
			mViewPager.removeView((View) view);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The popup is started instead of a menu, and returning false shows no system options
		// menu. Its answer arrives in onActivityResult with code 32.
		startActivityForResult(new Intent(this, Popup_Option_Menu.class), 32);
		return false;
	}
}
