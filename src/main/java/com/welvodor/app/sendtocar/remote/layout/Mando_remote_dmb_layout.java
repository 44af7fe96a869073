/*
 * Builds the DMB remote panel from content_remote_dmb and turns each button press into a call on
 * Mando_remote_main. Most buttons send a fixed code string to GenerateQR, whose second argument is
 * true when g_DBManager.GetAudioMode() is above zero. Home finishes the activity, voice starts the
 * voice command activity, and direct channel opens Popup_Direct_Channel. The two volume buttons
 * use touch instead of click: a press starts a 500 ms loop between mTimerHandler and mTimerRunable
 * that steps nCount and shows a level image, and the release sends a "74:" code carrying that
 * count.
 */
package com.welvodor.app.sendtocar.remote.layout;

import android.content.Context;
import android.content.Intent;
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
import com.welvodor.app.sendtocar.remote.popup.Popup_Direct_Channel;

public class Mando_remote_dmb_layout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener
{
	private Context mContext = null;
	private boolean isVolumeUp = false;
	private boolean isPressed = false;
	/**
	 * Volume step count built up while a volume button is held. The handler keeps it within -5..5,
	 * and it is reset to 0 after each release or cancel.
	 */
	private int nCount = 0;

	private static final int BUTTON_LIST_ID[] =
	{ R.id.btnPower, R.id.btnHome, R.id.btnMute, R.id.btnMode, R.id.btnVolumeUp, R.id.btnVolumeDown, R.id.btnChannelUp, R.id.btnChannelDown, R.id.btnDirectCH, R.id.btnScanCH, R.id.VoiceLayout };

	private View mBtnList[];

	private RelativeLayout mVolumeLevelLayout;
	private ImageView mVolumeLevel;

	public Mando_remote_dmb_layout(Context context)
	{
		super(context);
		mContext = context;
		InitView(context);
	}

	public Mando_remote_dmb_layout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		InitView(context);
	}

	private void InitView(Context context)
	{
		View content = LayoutInflater.from(context).inflate(R.layout.content_remote_dmb, this, false);

		mBtnList = new View[BUTTON_LIST_ID.length];

		for (int ii = 0; ii < mBtnList.length; ii++)
		{
			mBtnList[ii] = content.findViewById(BUTTON_LIST_ID[ii]);
			// Indices 4 and 5 must stay btnVolumeUp and btnVolumeDown in BUTTON_LIST_ID. They get
			// touch listeners so that press and release can be timed, and they keep their sound
			// effects.
			if (ii == 4 || ii == 5) // btnVolumeUp , btnVolumeDown
			{
				mBtnList[ii].setOnTouchListener(this);
			}
			else
			{
				mBtnList[ii].setOnClickListener(this);
				mBtnList[ii].setSoundEffectsEnabled(false);
			}
		}

		mVolumeLevelLayout = (RelativeLayout) content.findViewById(R.id.levelLayout);
		mVolumeLevel = (ImageView) content.findViewById(R.id.imgLevel);

		addView(content);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnPower:
			Mando_remote_main.GenerateQR("28", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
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
		case R.id.btnChannelUp:
			Mando_remote_main.GenerateQR("23", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
		case R.id.btnChannelDown:
			Mando_remote_main.GenerateQR("24", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
		case R.id.btnScanCH:
			Mando_remote_main.GenerateQR("22", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
			
		case R.id.btnDirectCH:
			// tabFlag is static on Popup_Direct_Channel and is set before the launch, so repeated
			// taps start the popup only while the flag is still false.
			if(!Popup_Direct_Channel.tabFlag){
				Popup_Direct_Channel.tabFlag = true;
				mContext.startActivity(new Intent(mContext,Popup_Direct_Channel.class));
			}
			break;
			
		case R.id.VoiceLayout:
			Mando_remote_main.StartVoiceCommandActivity();
			break;
		}
	}

	final Handler mTimerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each message moves nCount one step toward the pressed direction and stops at +5 or
			// -5. A sixth step up, for example, leaves it at 5.
			if (isVolumeUp)
			{
				if (nCount < 5)
					nCount++;
			}
			else
			{
				if (nCount > -5)
					nCount--;
			}
			mVolumeLevelLayout.setVisibility(View.VISIBLE);
			mVolumeLevelLayout.bringToFront();
			// The image id is the id of remote_system_bar_bubbletext_06 offset by nCount, so the
			// level images are addressed as ids -5 to +5 around that one.
			mVolumeLevel.setBackgroundResource(R.drawable.remote_system_bar_bubbletext_06 + nCount);
			// Reposting the runnable closes the loop: each run sends a message while isPressed is
			// true, and each message steps once and schedules the next run 500 ms later.
			postDelayed(mTimerRunable, 500);
			super.handleMessage(msg);
		}
	};

	final Runnable mTimerRunable = new Runnable()
	{
		@Override
		public void run()
		{
			if (isPressed == true)
				mTimerHandler.sendEmptyMessage(0);
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (v.getId() == R.id.btnVolumeUp)
		{
			isVolumeUp = true;
		}
		else if (v.getId() == R.id.btnVolumeDown)
		{
			isVolumeUp = false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			isPressed = true;
			// The first step comes only after 500 ms, so a shorter tap leaves nCount at 0.
			mTimerHandler.postDelayed(mTimerRunable, 500);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			mTimerHandler.removeCallbacks(mTimerRunable);
			String strCode;
			String chSgn = "";

			// A tap with no steps still counts as one step. For example, holding volume down for
			// 1.6 s steps at 0.5, 1.0 and 1.5 s, so nCount becomes -3 and the code is "74:=3"; a
			// quick tap on volume up gives "74:1".
			if (nCount == 0)
				if (isVolumeUp)
					nCount = 1;
				else
					nCount = -1;

			// "=" marks a negative step in the code
			if (nCount < 0)
				chSgn = "=";

			strCode = String.format("%s:%s%d", "74", chSgn, Math.abs(nCount));

			Mando_remote_main.GenerateQR(strCode, Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);

			isPressed = false;
			nCount = 0;

			mVolumeLevelLayout.setVisibility(View.INVISIBLE);
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			// Cancel resets the state without sending any code. The runnable is not removed here,
			// but it stops at its next run because isPressed is false.
			isPressed = false;
			nCount = 0;

			mVolumeLevelLayout.setVisibility(View.INVISIBLE);
		}

		// Returning false leaves the event unconsumed, so the view's own press handling still
		// runs.
		return false;
	}
}
