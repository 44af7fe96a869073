/*
 * Shows a dimmed popup with eight district buttons, each of which only closes it. No selection is
 * stored or returned, and the static tabFlag is cleared when the activity is destroyed.
 */
package com.welvodor.app.sendtocar.remote.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvodor.app.sendtocar.R;

public class Popup_DistSet extends Activity implements View.OnClickListener {
	/**
	 * Cleared in onDestroy; nothing in this class sets it.
	 */
	public static boolean tabFlag = false;

	private static final int[] BUTTON_ID_LIST = { R.id.btnDist1, R.id.btnDist2, R.id.btnDist3, R.id.btnDist4, R.id.btnDist5, R.id.btnDist6, R.id.btnDist7, R.id.btnDist8 };
	private View[] mViewList = new View[BUTTON_ID_LIST.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.3f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.popup_remote_dist_set);

		// findViewById returns null for an id that is not in popup_remote_dist_set, and
		// setOnClickListener would then throw, so every listed id must exist in that layout.
		for (int i = 0; i < BUTTON_ID_LIST.length; i++) {
			mViewList[i] = findViewById(BUTTON_ID_LIST[i]);
			mViewList[i].setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		tabFlag = false;

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// All eight cases share one exit, so which button was pressed makes no difference to the
		// outcome.
		switch (v.getId()) {
		case R.id.btnDist1:
		case R.id.btnDist2:
		case R.id.btnDist3:
		case R.id.btnDist4:
		case R.id.btnDist5:
		case R.id.btnDist6:
		case R.id.btnDist7:
		case R.id.btnDist8:
			finish();
			break;
		}
	}

}
