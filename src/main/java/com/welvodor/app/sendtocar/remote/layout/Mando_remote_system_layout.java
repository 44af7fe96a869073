/*
 * Builds the system and app-settings remote panel from content_remote_system and keeps its
 * switches in step with values stored through Mando_remote_main.g_DBManager. Buttons send fixed
 * codes to GenerateQR, open other activities or set the shake level; btnAppSetting swaps the
 * SystemLayout and AppSettingLayout panels and turns the mute button into a terms button. The
 * three slide switches read the audio mode, direct menu and rotate mode when the panel is built
 * and write them back in onCheckChanged. The two seek bars rest at 50: while one is dragged a
 * bubble follows the thumb and shows the step, and on release a "74" or "75" code carrying that
 * step is sent and the bar snaps back.
 */
package com.welvodor.app.sendtocar.remote.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.welvodor.app.sendtocar.Mando_Notice_Activity;
import com.welvodor.app.sendtocar.Mando_Registration_Activity;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.layout.common.SlideButton;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.remote.Mando_remote_law_info;
import com.welvodor.app.sendtocar.remote.Mando_remote_main;
import com.welvodor.app.sendtocar.remote.popup.Popup_Direct_Menu;
import com.welvodor.app.sendtocar.utils.Utils;
import com.welvodor.library.log.AppLog;

public class Mando_remote_system_layout extends RelativeLayout implements View.OnClickListener, SlideButton.OnCheckChangedListner, SeekBar.OnSeekBarChangeListener
{
	private static final int SLIDE_LIST_ID[] =
	{ R.id.slideSoundMode, R.id.slideAppMenu, R.id.slideShakeUse };
	private static final int SEEK_LIST_ID[] =
	{ R.id.seekBarVolume, R.id.seekBarBright };
	private static final int BUTTON_LIST_ID[] =
	{ R.id.SystemLayout, R.id.AppSettingLayout, R.id.btnAppSetting, R.id.btnHome, R.id.btnMute, R.id.btnNews, R.id.btnMonitorOff, R.id.btnMonitorOn, R.id.btnFMTOff, R.id.btnFMTOn,
			R.id.bar_buble_volume, R.id.bar_buble_bright, R.id.VoiceLayout, R.id.btnRegister,R.id.shakeLv1,R.id.shakeLv2,R.id.shakeLv3};
	/**
	 * Static, so the settings-panel state outlives this instance. The one-argument constructor
	 * reads it to reopen the settings panel.
	 */
	public static boolean mAppSettingMode = false;
	/**
	 * Static so that SetDirectMenuButtonCheck can reach it. It holds the switches of the most
	 * recently built instance and stays null until the first InitView.
	 */
	private static SlideButton[] mSlideList;
	private SeekBar[] mSeekList;
	private View mBtnList[];
	private Drawable[] mSeekThumbDrawable;
	private Context mContext;
	/**
	 * Step derived from seek progress, shared by the volume and brightness bars. It is compared
	 * against new steps to avoid reloading the bubble image and is reset to 0 after each drag.
	 */
	private int mCurPos = 0;

	private UserFontTextView mVersion; 
	
	public Mando_remote_system_layout(Context context)
	{
		super(context);
		mContext = context;
		InitView(context);
		// When the static flag is set, replaying a click on btnAppSetting flips it from unselected
		// to selected and restores the settings panel, icon and label. Only this constructor does
		// so.
		if(mAppSettingMode) onClick(mBtnList[2]);
	}

	public Mando_remote_system_layout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		InitView(context);
	}

	private void InitView(Context context)
	{
		View content = LayoutInflater.from(context).inflate(R.layout.content_remote_system, this, false);

		// The loop below fills only the first BUTTON_LIST_ID.length slots. Other code relies on
		// these positions: 0 SystemLayout, 1 AppSettingLayout, 2 btnAppSetting, 4 btnMute, 10 and
		// 11 the volume and brightness bubbles, 14 to 16 shakeLv1 to shakeLv3.
		mBtnList = new View[BUTTON_LIST_ID.length + 5];

		for (int ii = 0; ii < BUTTON_LIST_ID.length; ii++)
		{
			mBtnList[ii] = content.findViewById(BUTTON_LIST_ID[ii]);
			mBtnList[ii].setSoundEffectsEnabled(false);
			mBtnList[ii].setOnClickListener(this);
		}
		// Stored levels 0, 1 and 2 select exactly one of the three shake buttons. Any other value
		// leaves their selection as inflated.
		int nLevel = Mando_remote_main.g_DBManager.GetShakeLevel();
		if(nLevel==0){
			mBtnList[14].setSelected(true);
			mBtnList[15].setSelected(false);
			mBtnList[16].setSelected(false);
		}else if(nLevel==1){
			mBtnList[14].setSelected(false);
			mBtnList[15].setSelected(true);
			mBtnList[16].setSelected(false);
		}else if(nLevel==2){
			mBtnList[14].setSelected(false);
			mBtnList[15].setSelected(false);
			mBtnList[16].setSelected(true);
		}
		
		mSeekList = new SeekBar[SEEK_LIST_ID.length];
		mSeekThumbDrawable = new Drawable[SEEK_LIST_ID.length];

		for (int ii = 0; ii < SEEK_LIST_ID.length; ii++)
		{
			mSeekList[ii] = (SeekBar) content.findViewById(SEEK_LIST_ID[ii]);
			mSeekList[ii].setOnSeekBarChangeListener(this);
			
			// Sets Mando_remote_main.controlSlide to true on press and to false on release or
			// cancel. Returning false lets the SeekBar still handle the drag.
			mSeekList[ii].setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						Mando_remote_main.controlSlide = true;
					}else if(event.getAction()==MotionEvent.ACTION_CANCEL||
							event.getAction()==MotionEvent.ACTION_UP){
						Mando_remote_main.controlSlide = false;
					}
					return false;
				}
			});
			// Each bar gets its own thumb drawable, kept in mSeekThumbDrawable so that
			// GetThumbPosX can read that thumb's bounds.
			mSeekThumbDrawable[ii] = getResources().getDrawable(R.drawable.remote_system_bar_btn_nor);
			mSeekList[ii].setThumb(mSeekThumbDrawable[ii]);
		}

		mSlideList = new SlideButton[SLIDE_LIST_ID.length];
		for (int ii = 0; ii < SLIDE_LIST_ID.length; ii++)
		{
			mSlideList[ii] = (SlideButton) content.findViewById(SLIDE_LIST_ID[ii]);
			// The tag is the index that onCheckChanged switches on, so the order of SLIDE_LIST_ID
			// decides which setting each switch writes.
			mSlideList[ii].setTag(ii);
			mSlideList[ii].setOnCheckChangedListner(this);
			mSlideList[ii].setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if(event.getAction()==MotionEvent.ACTION_DOWN){
						Mando_remote_main.controlSlide = true;
					}else if(event.getAction()==MotionEvent.ACTION_CANCEL||
							event.getAction()==MotionEvent.ACTION_UP){
						Mando_remote_main.controlSlide = false;
					}
					return false;
				}
			});
			if (ii == 0)
			{
				// This mapping is inverted: the sound-mode switch is checked when the stored audio
				// mode is 0, matching onCheckChanged, which stores 0 when it is checked.
				mSlideList[ii].setChecked(Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? false : true);
				mSlideList[ii].setSelected(Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? false : true);
			}
			else if (ii == 1)
			{
				mSlideList[ii].setChecked(Mando_remote_main.g_DBManager.GetDirectMenu() > 0 ? true : false);
				mSlideList[ii].setSelected(Mando_remote_main.g_DBManager.GetDirectMenu() > 0 ? true : false);
			}
			else
			{
				mSlideList[ii].setChecked(Mando_remote_main.g_DBManager.GetRotateMode() > 0 ? true : false);
				mSlideList[ii].setSelected(Mando_remote_main.g_DBManager.GetRotateMode() > 0 ? true : false);
			}
		}

		// The bubbles stay hidden until onStartTrackingTouch shows them for a drag.
		mBtnList[10].setVisibility(View.INVISIBLE);
		mBtnList[11].setVisibility(View.INVISIBLE);

		
		mVersion = (UserFontTextView)content.findViewById(R.id.version);
		mVersion.setText("App Version : "+Utils.GetPackageVersion(mContext));
		
		addView(content);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnHome:
			Mando_remote_main.FinishActivity();
			break;

		case R.id.btnMute:
			// In settings mode, shown by btnAppSetting being selected, the same button opens
			// Mando_remote_law_info instead of sending the mute code.
			if (!mBtnList[2].isSelected())
				Mando_remote_main.GenerateQR("03", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			else
				getContext().startActivity(new Intent(getContext(), Mando_remote_law_info.class));
			break;

		case R.id.btnNews:
			Intent intent = new Intent(getContext(), Mando_Notice_Activity.class);
			// FLAG_ACTIVITY_CLEAR_TOP means that if Mando_Notice_Activity is already in the task,
			// the activities above it are closed and it is brought forward rather than stacked
			// again.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			break;

		case R.id.btnAppSetting:
			// Each tap flips the selection, then derives every effect from it: which panel is
			// visible, the static flag, and the mute button's icon and label.
			v.setSelected(!v.isSelected());
			mBtnList[0].setVisibility(v.isSelected() ? View.INVISIBLE : View.VISIBLE);
			mBtnList[1].setVisibility(v.isSelected() ? View.VISIBLE : View.INVISIBLE);
			mAppSettingMode = v.isSelected();
			((ImageButton) mBtnList[4]).setImageDrawable(getResources().getDrawable(v.isSelected() ? R.drawable.remote_ic_raw : R.drawable.remote_ic_mute)); // mute
			((UserFontTextView) findViewById(R.id.txtMute)).setText(v.isSelected() ? "약관보기" : "음소거");
			break;
		case R.id.btnRegister:
			Intent intentRegister = new Intent(getContext(), Mando_Registration_Activity.class);
			mContext.startActivity(intentRegister);
			break;
		case R.id.btnMonitorOn:
			Mando_remote_main.GenerateQR("72", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;

		case R.id.btnMonitorOff:
			Mando_remote_main.GenerateQR("73", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;

		case R.id.btnFMTOn:
			Mando_remote_main.GenerateQR("70", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;

		case R.id.btnFMTOff:
			Mando_remote_main.GenerateQR("71", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;

		case R.id.shakeLv1:
			// Each shake button stores its level (0, 1 or 2) and selects only itself, using the
			// same mapping InitView reads back.
			Mando_remote_main.g_DBManager.SetShakeLevel(0);
			mBtnList[14].setSelected(true);
			mBtnList[15].setSelected(false);
			mBtnList[16].setSelected(false);
			break;
		case R.id.shakeLv2:
			Mando_remote_main.g_DBManager.SetShakeLevel(1);
			mBtnList[14].setSelected(false);
			mBtnList[15].setSelected(true);
			mBtnList[16].setSelected(false);
			break;
		case R.id.shakeLv3:
			Mando_remote_main.g_DBManager.SetShakeLevel(2);
			mBtnList[14].setSelected(false);
			mBtnList[15].setSelected(false);
			mBtnList[16].setSelected(true);
			break;
			
		case R.id.VoiceLayout:
			Mando_remote_main.StartVoiceCommandActivity();
			break;
		}
	}

	/**
	 * Acts on the direct-menu switch (index 1) of the most recently built instance through the
	 * static list; if no instance has been built yet, mSlideList is null and this throws.
	 */
	public static void SetDirectMenuButtonCheck(boolean bCheck)
	{
		mSlideList[1].setChecked(false);
	}

	@Override
	public void onCheckChanged(View v, boolean isChecked)
	{
		AppLog.e(mContext, "onCheckChanged :" + isChecked);
		((SlideButton) v).setSelected(isChecked);
		// The index comes from the tag set in InitView: 0 is sound mode, 1 is direct menu and 2 is
		// rotate mode.
		int index = (Integer) v.getTag();
		switch (index)
		{
		case 0:
			// A checked switch stores 0 and an unchecked one stores 1, the reverse of the other
			// two switches.
			Mando_remote_main.g_DBManager.SetAudioMode(isChecked ? 0 : 1);
			break;
		case 1:
			if (isChecked)
			{
				// Turning the switch on writes nothing here; it starts Popup_Direct_Menu for a
				// result with request code 176 through g_activity. Only turning it off stores 0
				// directly.
				Mando_remote_main.g_activity.startActivityForResult(new Intent(mContext, Popup_Direct_Menu.class), 176);
			}
			else
				Mando_remote_main.g_DBManager.SetDirectMenu(0);
			break;
		case 2:
			Mando_remote_main.g_DBManager.SetRotateMode(isChecked ? 1 : 0);
			break;
		}
	}

	private int GetThumbPosX(SeekBar seekBar)
	{
		// The volume bar uses thumb 0, and any other bar uses thumb 1.
		Rect rect = mSeekThumbDrawable[seekBar.getId() == R.id.seekBarVolume ? 0 : 1].copyBounds();
		Rect parentRect = new Rect();
		seekBar.getGlobalVisibleRect(parentRect);

		// The result is the thumb's horizontal centre plus 10 px. For example, thumb bounds from
		// 100 to 140 give a centre of 120, so the result is 130.
		return rect.centerX() + 10;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		int posX = GetThumbPosX(seekBar);
		AppLog.e(mContext, "posX : " + posX);
		// Progress 50 is neutral, and each 15 units is one step; integer division truncates toward
		// zero. For example, 80 gives 2, 20 gives -2 and 64 gives 0.
		int nPos = (seekBar.getProgress() - 50) / 15;
		// Bubble 10 belongs to the volume bar, and bubble 11 to any other bar.
		int top = mBtnList[seekBar.getId() == R.id.seekBarVolume ? 10 : 11].getTop();
		int bottom = mBtnList[seekBar.getId() == R.id.seekBarVolume ? 10 : 11].getBottom();
		int width = mBtnList[seekBar.getId() == R.id.seekBarVolume ? 10 : 11].getWidth();

		switch (seekBar.getId())
		{
		case R.id.seekBarVolume:
			// layout() moves the bubble so it follows the thumb while keeping its top, bottom and
			// width. The position holds until the parent lays it out again.
			mBtnList[10].layout(posX, top, posX + width, bottom);
			// The image is reloaded only when the step changes, using the same
			// offset-from-bubbletext_06 scheme as the level images.
			if (mCurPos != nPos)
			{
				mCurPos = nPos;
				((ImageButton) mBtnList[10]).setImageDrawable(getResources().getDrawable(R.drawable.remote_system_bar_bubbletext_06 + mCurPos));
			}
			break;

		case R.id.seekBarBright:
			mBtnList[11].layout(posX, top, posX + width, bottom);
			if (mCurPos != nPos)
			{
				mCurPos = nPos;
				((ImageButton) mBtnList[11]).setImageDrawable(getResources().getDrawable(R.drawable.remote_system_bar_bubbletext_06 + mCurPos));
			}
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		AppLog.e(mContext, "onStartTrackingTouch");
		// The bubble is shown and placed at the thumb as soon as dragging starts, before any
		// progress change.
		int posX = GetThumbPosX(seekBar);
		int top = mBtnList[seekBar.getId() == R.id.seekBarVolume ? 10 : 11].getTop();
		int bottom = mBtnList[seekBar.getId() == R.id.seekBarVolume ? 10 : 11].getBottom();
		int width = mBtnList[seekBar.getId() == R.id.seekBarVolume ? 10 : 11].getWidth();

		switch (seekBar.getId())
		{
		case R.id.seekBarVolume:
			mBtnList[10].setVisibility(View.VISIBLE);
			mBtnList[10].layout(posX, top, posX + width, bottom);
			break;

		case R.id.seekBarBright:
			mBtnList[11].setVisibility(View.VISIBLE);
			mBtnList[11].layout(posX, top, posX + width, bottom);
			break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		AppLog.e(mContext, "onStopTrackingTouch");
		String strCode;
		String chSgn = "";
		// "=" marks a negative step in the code
		if (mCurPos < 0)
			chSgn = "=";

		switch (seekBar.getId())
		{
		case R.id.seekBarVolume:
			mBtnList[10].setVisibility(View.INVISIBLE);
			// A zero step sends nothing. For example, releasing the volume bar at step -2 sends
			// "74:=2", and the brightness bar at step 3 sends "75:3".
			if (mCurPos != 0)
			{
				strCode = String.format("%s:%s%d", "74", chSgn, Math.abs(mCurPos));
				AppLog.e(mContext, strCode);
				Mando_remote_main.GenerateQR(strCode, Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			}
			break;

		case R.id.seekBarBright:
			mBtnList[11].setVisibility(View.INVISIBLE);
			if (mCurPos != 0)
			{
				strCode = String.format("%s:%s%d", "75", chSgn, Math.abs(mCurPos));
				Mando_remote_main.GenerateQR(strCode, Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			}
			break;
		}
		// Snapping back to 50 means every drag is measured from the centre. The progress change
		// can fire onProgressChanged, which computes step 0, and mCurPos is then cleared anyway.
		seekBar.setProgress(50);
		mCurPos = 0;
	}
}
