/*
 * Shows a dimmed popup with four view-mode buttons; any of them closes the activity without
 * storing or returning which one was pressed.
 */
package com.welvodor.app.sendtocar.remote.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvodor.app.sendtocar.R;

public class Popup_ViewMode extends Activity implements View.OnClickListener {
	private View btnFull, btnStandard, btnMinimum, btnHide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.3f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.popup_remote_view_mode);

		btnFull = findViewById(R.id.btnFull);
		btnStandard = findViewById(R.id.btnStandard);
		// The field btnMinimum is bound to the id btnMinumum, so the layout id and the case in
		// onClick must keep that spelling.
		btnMinimum = findViewById(R.id.btnMinumum);
		btnHide = findViewById(R.id.btnHide);

		btnFull.setOnClickListener(this);
		btnStandard.setOnClickListener(this);
		btnMinimum.setOnClickListener(this);
		btnHide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFull:
		case R.id.btnStandard:
		case R.id.btnMinumum:
		case R.id.btnHide:
			finish();
		}
	}
}
