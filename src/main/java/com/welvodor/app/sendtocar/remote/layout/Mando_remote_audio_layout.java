/*
 * Builds an audio remote panel whose buttons send fixed two-character codes through the main
 * remote's static GenerateQR, with the flag set when the stored audio mode is above zero. The
 * volume up and down buttons use touch instead of clicks. Holding one starts a 500 ms loop between
 * mTimerRunable and mTimerHandler that steps nCount within -5 to 5 and shows the value in a level
 * bubble. Lifting the finger stops the loop and sends one volume code carrying the accumulated
 * step, then resets the count and hides the bubble.
 */
package com.welvodor.app.sendtocar.remote.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.remote.Mando_remote_main;

public class Mando_remote_audio_layout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

	private Context mContext;
	
	private View[] mBtnList;
	
	private RelativeLayout			mVolumeLevelLayout;
	private ImageView 				mVolumeLevel;
	
	/**
	 * These fields are shared by the touch listener and the timer: the direction of the held key,
	 * whether a finger is down, and the signed step count.
	 */
	private boolean isVolumeUp = false;
	private boolean isPressed = false;
	private int nCount = 0;
	
	final Handler mTimerHandler = new Handler(){
        public void handleMessage(Message msg){
        	// Each tick moves the count one step in the held direction and stops at +5 or -5, so a
        	// long hold saturates.
        	if( isVolumeUp )
        	{
        		if( nCount < 5 ) nCount ++ ;
        	}
        	else
        	{
        		if( nCount > -5 ) nCount -- ;
        	}
        	
        	mVolumeLevelLayout.setVisibility(View.VISIBLE);
        	mVolumeLevelLayout.bringToFront();
        	// level images are consecutive drawable ids centred on this one
        	mVolumeLevel.setBackgroundResource(R.drawable.remote_system_bar_bubbletext_06 + nCount);
        	
        	// Re-posting the runnable keeps the loop going every 500 ms. It ends when ACTION_UP
        	// removes the runnable or when the runnable finds isPressed false.
        	postDelayed(mTimerRunable, 500);
        	
        	super.handleMessage(msg);
        }
    };
	
    final Runnable mTimerRunable = new Runnable() {
    	
    	@Override
    	public void run() {
    		// Checking the flag means a tick still queued after a cancel sends nothing and the
    		// loop stops.
    		if( isPressed )
    		{
    			mTimerHandler.sendEmptyMessage(0);
    		}
    	}
    };
	
	private static final int[] BUTTON_LIST_ID = { R.id.btnPower, R.id.btnHome, R.id.btnMute, R.id.btnMode,
												  R.id.btnPlay, R.id.btnUp, R.id.btnDown,
												  R.id.btnPrev, R.id.btnNext, R.id.btnPlayMode,
												  R.id.VoiceLayout};
	
	public Mando_remote_audio_layout(Context context) {
		super(context);
		
		this.mContext = context;
		InitView(context);
	}

	public Mando_remote_audio_layout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;
		InitView(context);
	}
	
	private void InitView(Context context)
	{
		View content = LayoutInflater.from(context).inflate(R.layout.content_remote_audio, this, false);
		
		mBtnList = new View[BUTTON_LIST_ID.length];
		for( int index = 0; index < mBtnList.length; index ++ )
		{
			mBtnList[index] = content.findViewById(BUTTON_LIST_ID[index]);
			// Indices 5 and 6 are btnUp and btnDown in BUTTON_LIST_ID and get the touch listener
			// for press-and-hold. Reordering the array would move that behaviour to other buttons.
			if( index == 5 || index == 6 )
			{
				mBtnList[index].setOnTouchListener(this);
			}
			else
			{
				mBtnList[index].setOnClickListener(this);
				mBtnList[index].setSoundEffectsEnabled(false);
			}
		}
		
		mVolumeLevelLayout = (RelativeLayout)content.findViewById(R.id.levelLayout);
		mVolumeLevel = (ImageView) content.findViewById(R.id.imgLevel);
		
		addView(content);
	}

	@Override
	public void onClick(View v) 
	{
		// Home closes the main activity and Voice opens the voice command screen. Every other
		// button sends its own fixed code.
		switch(v.getId())
		{
		case R.id.btnPower:
			Mando_remote_main.GenerateQR("58", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
			
		case R.id.btnHome:
			Mando_remote_main.FinishActivity();
			break;
			
		case R.id.btnMute:
			Mando_remote_main.GenerateQR("03", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
			
		case R.id.btnMode:
			Mando_remote_main.GenerateQR("76", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
			
		case R.id.btnPlay:
			Mando_remote_main.GenerateQR("18", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
			
		case R.id.btnPrev:
			Mando_remote_main.GenerateQR("52", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
			
		case R.id.btnNext:
			Mando_remote_main.GenerateQR("53", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
			
		case R.id.btnPlayMode:
			Mando_remote_main.GenerateQR("54", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
			
		case R.id.VoiceLayout:
			Mando_remote_main.StartVoiceCommandActivity();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// The direction is taken from the touched view on every event, before the action is
		// examined.
		if( v.getId() == R.id.btnUp )
		{
			isVolumeUp = true;
		}
		else if( v.getId() == R.id.btnDown )
		{
			isVolumeUp = false;
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isPressed = true;
			// The first tick comes 500 ms after the press, so a short tap is released before any
			// count builds up.
			mTimerHandler.postDelayed(mTimerRunable, 500);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){

			mTimerHandler.removeCallbacks(mTimerRunable);
			
			String chSgn = "";
			
			// A tap released before the first tick still sends one step: +1 for up or -1 for down.
			if( nCount == 0 )
			{
				if( isVolumeUp ) nCount = 1;
				else nCount = -1;
			}
			
			// negative steps are sent with a "=" prefix
			if( nCount < 0 ) chSgn = "=";
			
			// Example: holding up through three ticks gives nCount 3 and the code 74:3, and
			// holding down through two ticks gives -2 and 74:=2.
			String strCode = String.format("%s:%s%d", "74", chSgn, Math.abs(nCount));
			Mando_remote_main.GenerateQR(strCode, Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			
			// Resetting here makes the next press start from zero.
			isPressed = false;
			nCount = 0;
			
			mVolumeLevelLayout.setVisibility(View.INVISIBLE);
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancelled gesture resets the state and hides the bubble without sending any code.
			isPressed = false;
			nCount = 0;

			mVolumeLevelLayout.setVisibility(View.INVISIBLE);
		}

		// Returning false lets the view's own touch handling run as well.
		return false;
	}
}
