/*
 * Start screen that opens one of two screens when the user drags its button onto a holder view, or
 * just taps it. onTouch keeps the whole drag state across events. ACTION_DOWN stores the touch
 * point in selX/selY and the button's starting bounds, and starts a hint animation. ACTION_MOVE
 * shifts the button vertically and fades it by how close it is to the holder. ACTION_UP either
 * launches the matching activity and finishes, or snaps the button back and resets it.
 */
package com.welvodor.app.sendtocar;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.layout.common.Voice_control;
import com.welvodor.app.sendtocar.remote.Mando_remote_main;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.library.log.AppLog;

/**
 * 최초 화면 (리모콘을 선택 또는 검색을 선택)
 *
 * */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Mando_main extends MainCommonActivity implements View.OnTouchListener{

	private ImageButton mViewSearch;
	private ImageButton mViewRemote;
	private UserFontTextView mVersionView;
	private ImageButton mExcuteHolder;
	private ImageView imgCoachUp,imgCoachDown;
	private Voice_control mVoiceControl;
	
	/**
	 * Touch position at ACTION_DOWN, relative to the touched button; each ACTION_MOVE measures its
	 * offset from this point.
	 */
	private int selX,selY;
	/**
	 * Button bounds captured at ACTION_DOWN; they limit dragging, scale the fade and restore the
	 * button on release.
	 */
	private Rect remoteOrgRect = new Rect(); 
	private Rect searchOrgRect = new Rect(); 

	private AnimationDrawable AnimCoachUp, AnimCoachDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
		InitView();	
		
        // Logs GetScrollX() once, 300 ms after creation; it does not change any screen state.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            	AppLog.e(Mando_main.this, "Current Scroll X : " + GetScrollX());
            }
        }, 300);
	}
	
	private void InitView()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		// Layouts are inflated without a parent and handed to AddView, so they are attached there
		// rather than through setContentView.
		mainLayout = inflater.inflate(R.layout.mando_main, null, false);
		voiceLayout = inflater.inflate(R.layout.mando_voice_control, null, false);
		
		mViewRemote = (ImageButton)mainLayout.findViewById(R.id.imgRemote);
		// Raises each draggable button to the top of its parent's drawing order so it stays
		// visible while it moves over siblings.
		mViewRemote.bringToFront();
		mViewSearch = (ImageButton)mainLayout.findViewById(R.id.imgSearch);
		mViewSearch.bringToFront();
		mExcuteHolder = (ImageButton)mainLayout.findViewById(R.id.imgExcuteHolder);
		
		mViewRemote.setOnTouchListener(this);
		mViewSearch.setOnTouchListener(this);
		
		imgCoachUp = (ImageView)mainLayout.findViewById(R.id.imgCoachUp);
		// The background of both hint images must be an animation-list drawable, or these casts
		// throw ClassCastException.
		AnimCoachUp = (AnimationDrawable)imgCoachUp.getBackground();

		imgCoachDown = (ImageView)mainLayout.findViewById(R.id.imgCoachDown);
		AnimCoachDown = (AnimationDrawable)imgCoachDown.getBackground();
		
		AddView(new View[]{mainLayout, voiceLayout});
	}

	public boolean onTouch(View v, MotionEvent event) {

		boolean ret = false;
		int x = (int)event.getX() ;
		int y = (int)event.getY() ;
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			selX = x ;
			selY = y ;
			
			if(v.getId() == R.id.imgRemote)
			{
				remoteOrgRect.left = mViewRemote.getLeft();
				remoteOrgRect.top = mViewRemote.getTop();
				remoteOrgRect.right = mViewRemote.getRight();
				remoteOrgRect.bottom = mViewRemote.getBottom();
				
				AnimCoachDown.start();
				
				mViewRemote.setPressed(true);
			}
			else if(v.getId() == R.id.imgSearch)
			{
				searchOrgRect.left = mViewSearch.getLeft();
				searchOrgRect.top = mViewSearch.getTop();
				searchOrgRect.right = mViewSearch.getRight();
				searchOrgRect.bottom = mViewSearch.getBottom();			
				
				AnimCoachUp.start();
				
				mViewSearch.setPressed(true);
			}
			
			// Returning true on ACTION_DOWN is what makes the view keep receiving the MOVE and UP
			// events of this gesture.
			ret = true;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(v.getId() == R.id.imgRemote)
			{
				// The remote button counts as dropped once its top reaches or passes the holder's
				// top.
				if(mExcuteHolder.getTop() - mViewRemote.getTop() <= 0)
				{
					AppLog.e(Mando_main.this, "match");
					
					Intent intent = new Intent(this, Mando_remote_main.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();					
				}
				else
				{		
					// A release within 10 px of the start position is treated as a tap and also
					// opens the screen.
					if(mViewRemote.getTop() - remoteOrgRect.top < 10)
					{
						AppLog.e(Mando_main.this, "match :: " + (mViewRemote.getTop() - remoteOrgRect.top));
						
						Intent intent = new Intent(this, Mando_remote_main.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();		
					}
					
					// Puts the button back at its recorded bounds and clears the pressed and faded
					// look.
					mViewRemote.layout(remoteOrgRect.left, remoteOrgRect.top, remoteOrgRect.right, remoteOrgRect.bottom);
					
					mViewRemote.setPressed(false);
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						mViewRemote.setAlpha(1.0f);
				}
				
				
				AnimCoachDown.stop();
				// Showing frame 0 after stop resets the hint animation to its first image for the
				// next touch.
				AnimCoachDown.selectDrawable(0);
			}
			else if(v.getId() == R.id.imgSearch)
			{
				// The search button moves upward, so it counts as dropped once its bottom is at or
				// above the holder's bottom.
				if(mViewSearch.getBottom() - mExcuteHolder.getBottom() <= 0)
				{
					AppLog.e(Mando_main.this, "match");
					
					Intent intent = new Intent(this, Mando_Search_Main.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();					
				}
				else
				{					
					// Same tap rule as above, measured on bottoms because this button is dragged
					// upward.
					if(searchOrgRect.bottom - mViewSearch.getBottom() < 10)
					{
						Intent intent = new Intent(this, Mando_Search_Main.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();		
					}

					
					mViewSearch.layout(searchOrgRect.left, searchOrgRect.top, searchOrgRect.right, searchOrgRect.bottom);
					
					mViewSearch.setPressed(false);
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						mViewSearch.setAlpha(1.0f);
					mExcuteHolder.setSelected(false);
				}
												
				AnimCoachUp.stop();
				AnimCoachUp.selectDrawable(0);
			}
			
			ret = false;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// getY() is relative to the view, and the view is shifted by each offset, so difY is
			// the movement since the last event rather than since ACTION_DOWN.
			int difX = x - selX;
			int difY = y - selY;
			
			if(v.getId() == R.id.imgRemote)
			{
				// The remote button may only move down from where it started; a move above its
				// original top is consumed and ignored.
				if(mViewRemote.getTop() + difY < remoteOrgRect.top)
					return true;
				
				mViewRemote.layout(mViewRemote.getLeft(), mViewRemote.getTop() + difY, mViewRemote.getRight(), mViewRemote.getBottom() + difY);
				
				int standDistance = mExcuteHolder.getTop() - remoteOrgRect.top;
				int nowDistance = mExcuteHolder.getTop() - mViewRemote.getTop();
				// Alpha is the remaining distance over the full distance. Example: holder top 500
				// and original top 100 give 400; at top 300 the remaining distance is 200, so
				// alpha is 0.5. At 0 or below the holder is marked selected.
				float fAlpha = (float)nowDistance / (float)standDistance;
				
				if(fAlpha >= 1.0f)
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						mViewRemote.setAlpha(1.0f);
					mExcuteHolder.setSelected(false);
				}
				else if(fAlpha <= 0.0f)
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						 mViewRemote.setAlpha(0.0f);
					mExcuteHolder.setSelected(true);
				}
				else
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						 mViewRemote.setAlpha(fAlpha);
					mExcuteHolder.setSelected(false);
				}
			}
			else if(v.getId() == R.id.imgSearch)
			{
				// The search button may only move up; a move below its original bottom is consumed
				// and ignored.
				if(mViewSearch.getBottom() + difY > searchOrgRect.bottom)
					return true;
				
				mViewSearch.layout(mViewSearch.getLeft(), mViewSearch.getTop() + difY, mViewSearch.getRight(), mViewSearch.getBottom() + difY);
				
				int standDistance = searchOrgRect.bottom - mExcuteHolder.getBottom();
				int nowDistance = mViewSearch.getBottom() - mExcuteHolder.getBottom();
				// Mirror of the remote case. Example: original bottom 900 and holder bottom 500
				// give 400; at bottom 700 the alpha is 200/400 = 0.5.
				float fAlpha = (float)nowDistance / (float)standDistance;
				
				if(fAlpha >= 1.0f)
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						 mViewSearch.setAlpha(1.0f);
					mExcuteHolder.setSelected(false);
				}
				else if(fAlpha <= 0.0f)
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						 mViewSearch.setAlpha(0.0f);		
					mExcuteHolder.setSelected(true);							
				}
				else
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						 mViewSearch.setAlpha(fAlpha);							
					mExcuteHolder.setSelected(false);							
				}
				
				
			}
								
			ret = true;
		}

		return ret;
	}
}
