/*
 * Notice screen that closes on either button and reports which one: the agree button returns
 * RESULT_CANCELED, and the no-show button returns RESULT_OK.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class Mando_MainNoticeActivity extends Activity implements View.OnClickListener
{
	private View btnAgree, btnNoShow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_notice_frame);
		
		btnNoShow = findViewById(R.id.btnNoShow);
		btnNoShow.setOnClickListener(this);
		btnAgree = findViewById(R.id.btnAgree);
		btnAgree.setOnClickListener(this);
	}
	
	/**
	 * Back does nothing, so only the two buttons close the screen.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnAgree:
			setResult(RESULT_CANCELED);
			break;
			
		case R.id.btnNoShow:
			setResult(RESULT_OK);
			break;
		}
		
		// Runs for any click, after the result has been set.
		finish();
	}

	
}
