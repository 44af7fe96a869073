/*
 * Dimmed popup activity that offers two option entries and returns the user's pick to the activity
 * that started it for a result. Each tap finishes the popup at once, so the caller gets a single
 * result.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvodor.app.sendtocar.R;

public class Popup_Option_Menu extends Activity implements View.OnClickListener {

	private View btnDirectSystem; 
	private View btnDirectAppSetting; 
	private View titleCancel; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Replaces the window attributes to dim the caller behind to 0.3, so the caller stays
		// visible under the popup.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.3f;
		getWindow().setAttributes(layoutParams);
		
		setContentView(R.layout.popup_common_option_menu);
		
		
		btnDirectSystem = findViewById(R.id.btnDirectSystem);
		btnDirectAppSetting = findViewById(R.id.btnDirectAppSetting);
		titleCancel = findViewById(R.id.titleCancel);
		
		btnDirectSystem.setOnClickListener(this);
		btnDirectAppSetting.setOnClickListener(this);
		titleCancel.setOnClickListener(this);
		
		
	}

	/**
	 * Returns RESULT_OK with extra "menu" set to 0 for system or 1 for app setting. Title cancel
	 * returns RESULT_CANCELED with no data.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		switch(v.getId()){
		case R.id.btnDirectSystem:
			intent.putExtra("menu", 0);
			break;
		case R.id.btnDirectAppSetting:
			intent.putExtra("menu", 1);
			break;
		case R.id.titleCancel:
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		// Both option buttons end here, and the caller reads the choice from the "menu" int extra.
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
}
