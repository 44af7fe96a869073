/*
 * Shows a dimmed two-button popup that stores the chosen direct-menu value through
 * Mando_remote_main.g_DBManager, 1 for btnDirectRemote or 2 for btnDirectSearch, then closes with
 * RESULT_OK.
 */
package com.welvodor.app.sendtocar.remote.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.remote.Mando_remote_main;

public class Popup_Direct_Menu extends Activity implements View.OnClickListener {
	private View btnDirectRemote, btnDirectSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.3f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.popup_remote_direct_menu);

		btnDirectRemote = findViewById(R.id.btnDirectRemote);
		btnDirectSearch = findViewById(R.id.btnDirectSearch);

		btnDirectRemote.setOnClickListener(this);
		btnDirectSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDirectRemote:
			Mando_remote_main.g_DBManager.SetDirectMenu(1);
			break;
		case R.id.btnDirectSearch:
			Mando_remote_main.g_DBManager.SetDirectMenu(2);
			break;
		}

		// Both buttons return the same RESULT_OK with no data, so the caller can tell them apart
		// only by reading the stored value.
		setResult(RESULT_OK);
		finish();
	}
}
