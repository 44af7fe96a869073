/*
 * Builds the video-mode remote panel from the content_remote_video layout and turns its buttons
 * into codes passed to Mando_remote_main.GenerateQR. Ordinary buttons send a fixed code when
 * clicked. The volume up and down buttons work on touch instead: a press starts a 500 ms repeating
 * timer through mTimerHandler and mTimerRunable, which steps nCount and shows a level bubble, and
 * the release turns the count into one "74:" code. isPressed, isVolumeUp and nCount are shared by
 * the touch handler and the timer, and are reset on release or cancel.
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

public class Mando_remote_video_layout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Order matters: InitView treats indices 5 and 6 (btnUp, btnDown) as the touch-driven volume
	 * buttons, so reordering this array changes which buttons repeat.
	 */
	private static final int[] BUTTON_LIST_ID = { R.id.btnPower, R.id.btnHome, R.id.btnMute, R.id.btnMode, R.id.btnPlay, R.id.btnUp, R.id.btnDown, R.id.btnPrev, R.id.btnNext, R.id.VoiceLayout };
	private View[] mBtnList;

	// Volume Up / Down
	private ImageView mVolumeLevel;
	private RelativeLayout mVolumeLevelLayout;
	private boolean isVolumeUp = false;
	private boolean isPressed = false;
	private int nCount = 0;

	/**
	 * Each tick moves nCount one step in the held direction, clamped to -5..+5, shows the level
	 * bubble and reschedules mTimerRunable 500 ms later, so a held key advances one step per half
	 * second.
	 */
	final Handler mTimerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (isVolumeUp) {
				if (nCount < 5) {
					nCount++;
				}
			} else {
				if (nCount > -5) {
					nCount--;
				}
			}

			mVolumeLevelLayout.setVisibility(View.VISIBLE);
			mVolumeLevelLayout.bringToFront();
			// Level images from -5 to +5 are consecutive resources around this base id
			mVolumeLevel.setBackgroundResource(R.drawable.remote_system_bar_bubbletext_06 + nCount);

			postDelayed(mTimerRunable, 500);

			super.handleMessage(msg);
		};
	};

	/**
	 * Stops the repetition once isPressed is cleared, so a tick that fires after release sends
	 * nothing.
	 */
	final Runnable mTimerRunable = new Runnable() {
		public void run() {
			if (isPressed == true) {
				mTimerHandler.sendEmptyMessage(0);
			}
		}
	};

	private Context mContext;

	// Constructor
	public Mando_remote_video_layout(Context context) {
		super(context);

		mContext = context;
		InitView(context);
	}

	// Constructor
	public Mando_remote_video_layout(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		InitView(context);
	}

	// Initialize
	private void InitView(Context context) {
		View content = LayoutInflater.from(context).inflate(R.layout.content_remote_video, this, false);

		mBtnList = new View[BUTTON_LIST_ID.length];
		for (int i = 0; i < mBtnList.length; i++) {
			mBtnList[i] = content.findViewById(BUTTON_LIST_ID[i]);

			if (i == 5 || i == 6) {
				mBtnList[i].setOnTouchListener(this);
			} else {
				// Every other button fires on click, with the click sound turned off.
				mBtnList[i].setOnClickListener(this);
				mBtnList[i].setSoundEffectsEnabled(false);
			}
		}

		// Volume Layout
		mVolumeLevelLayout = (RelativeLayout) content.findViewById(R.id.levelLayout);
		mVolumeLevel = (ImageView) content.findViewById(R.id.imgLevel);

		// The content is inflated without being attached so the lookups above run on it first; it
		// joins this layout only here.
		addView(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHome:
			Mando_remote_main.FinishActivity();
			break;
		case R.id.VoiceLayout:
			Mando_remote_main.StartVoiceCommandActivity();
			break;

		case R.id.btnPower:
			// Power
			Mando_remote_main.GenerateQR("68", Mando_remote_main.g_DBManager.GetAudioMode() <= 0 ? false : true);
			break;
		case R.id.btnMute:
			// Mute
			Mando_remote_main.GenerateQR("03", Mando_remote_main.g_DBManager.GetAudioMode() <= 0 ? false : true);
			break;
		case R.id.btnMode:
			Mando_remote_main.GenerateQR("76", Mando_remote_main.g_DBManager.GetAudioMode() <= 0 ? false : true);
			break;

		case R.id.btnPrev:
			Mando_remote_main.GenerateQR("62", Mando_remote_main.g_DBManager.GetAudioMode() <= 0 ? false : true);
			break;
		case R.id.btnPlay:
			Mando_remote_main.GenerateQR("18", Mando_remote_main.g_DBManager.GetAudioMode() <= 0 ? false : true);
			break;
		case R.id.btnNext:
			Mando_remote_main.GenerateQR("63", Mando_remote_main.g_DBManager.GetAudioMode() <= 0 ? false : true);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		String strCode = "";

		// The direction is taken on every event, so the volume key last touched decides the sign.
		if (v.getId() == R.id.btnUp) {
			isVolumeUp = true;
		} else if (v.getId() == R.id.btnDown) {
			isVolumeUp = false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isPressed = true;
			mTimerHandler.postDelayed(mTimerRunable, 500);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mTimerHandler.removeCallbacks(mTimerRunable);

			String chSgn = "";
			// A tap released before the first 500 ms tick still counts as one step: up gives
			// "74:1" and down gives "74:=1".
			if (nCount == 0) {
				if (isVolumeUp == true) {
					nCount = 1;
				} else {
					nCount = -1;
				}
			}
			// A negative count is sent as its magnitude after an "=" marker. Holding down for
			// about 1.2 s gives ticks at 500 and 1000 ms, so nCount is -2 and the code is "74:=2".
			if (nCount < 0) {
				chSgn = "=";
			}

			strCode = String.format("%s:%s%d", "74", chSgn, Math.abs(nCount));

			Mando_remote_main.GenerateQR(strCode, Mando_remote_main.g_DBManager.GetAudioMode() <= 0 ? false : true);

			isPressed = false;
			nCount = 0;
			mVolumeLevelLayout.setVisibility(View.INVISIBLE);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			isPressed = false;
			nCount = 0;
			mVolumeLevelLayout.setVisibility(View.INVISIBLE);
		}

		// Returning false lets the view's own touch handling run as well.
		return false;
	}
}
