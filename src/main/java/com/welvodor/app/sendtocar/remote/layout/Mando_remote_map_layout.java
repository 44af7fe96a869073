/*
 * Builds the map remote panel from content_remote_map and maps each of its ten views to one action
 * on Mando_remote_main. Most send a fixed code string to GenerateQR, whose second argument is true
 * when g_DBManager.GetAudioMode() is above zero. btnHomeMenu finishes the activity and VoiceLayout
 * starts the voice command activity.
 */
package com.welvodor.app.sendtocar.remote.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.remote.Mando_remote_main;

public class Mando_remote_map_layout extends RelativeLayout implements View.OnClickListener
{
	private static final int BUTTON_LIST_ID[] =
	{ R.id.btnPower, R.id.btnZoomOut, R.id.btnZoomIn, R.id.btnHomeMenu, R.id.btnHome, R.id.btnCompany, R.id.btnCancel, R.id.btnPoint, R.id.ModeLayout, R.id.VoiceLayout };

	private View mBtnList[];

	public Mando_remote_map_layout(Context context)
	{
		super(context);
		InitView(context);
	}

	public Mando_remote_map_layout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView(context);
	}

	private void InitView(Context context)
	{
		View content = LayoutInflater.from(context).inflate(R.layout.content_remote_map, this, false);

		mBtnList = new View[BUTTON_LIST_ID.length];

		for (int ii = 0; ii < mBtnList.length; ii++)
		{
			// Every id in BUTTON_LIST_ID must exist in content_remote_map; otherwise findViewById
			// returns null and the next line throws a NullPointerException.
			mBtnList[ii] = content.findViewById(BUTTON_LIST_ID[ii]);
			mBtnList[ii].setSoundEffectsEnabled(false);
			mBtnList[ii].setOnClickListener(this);
		}

		addView(content);
	}

	@Override
	public void onClick(View v)
	{
		// Views are told apart by id, so a view wired in InitView but missing from this switch
		// does nothing when clicked.
		switch (v.getId())
		{
		case R.id.btnPower:
			Mando_remote_main.GenerateQR("44", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
		case R.id.btnZoomOut:
			Mando_remote_main.GenerateQR("33", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
		case R.id.btnZoomIn:
			Mando_remote_main.GenerateQR("32", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
		case R.id.btnHomeMenu:
			// Here btnHomeMenu is what leaves the remote, while btnHome sends a code like the
			// other buttons.
			Mando_remote_main.FinishActivity();
			break;
		case R.id.btnHome:
			Mando_remote_main.GenerateQR("38", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
		case R.id.btnCompany:
			Mando_remote_main.GenerateQR("37", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
		case R.id.btnCancel:
			Mando_remote_main.GenerateQR("35", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
		case R.id.btnPoint:
			Mando_remote_main.GenerateQR("34", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;
		case R.id.ModeLayout:
			// ModeLayout is a layout rather than a button, yet it reacts to clicks through the
			// listener set in InitView.
			Mando_remote_main.GenerateQR("36", Mando_remote_main.g_DBManager.GetAudioMode() > 0 ? true : false);
			break;

		case R.id.VoiceLayout:
			Mando_remote_main.StartVoiceCommandActivity();
			break;
		}
	}
}
