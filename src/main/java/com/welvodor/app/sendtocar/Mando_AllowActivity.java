/*
 * Consent screen that returns RESULT_OK only when all three agreement boxes are checked and agree
 * is pressed. It returns RESULT_CANCELED when cancel is pressed.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;

public class Mando_AllowActivity extends Activity implements View.OnClickListener
{
	private View btnAgree, btnCancel;
	private CheckBox cbAllowGPS, cbAllowUse, cbAllowPrivacy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_user_allow_checker);
		
		btnAgree = findViewById(R.id.btnAgree);
		btnAgree.setOnClickListener(this);
		btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		cbAllowGPS = (CheckBox)findViewById(R.id.cbAllowGPS);
		cbAllowUse = (CheckBox)findViewById(R.id.cbAllowUse);
		cbAllowPrivacy = (CheckBox)findViewById(R.id.cbAllowPrivacy);
	}
	
	/**
	 * Back is swallowed, so the screen can only close through the agree or cancel buttons.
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
		case R.id.btnAgree:		//동의선택 
			if(cbAllowGPS.isChecked() && cbAllowUse.isChecked() && cbAllowPrivacy.isChecked())
			{
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				// With any box unchecked an alert is shown and the screen stays open, so no result
				// is set.
				AlertDialogEx dlg = new AlertDialogEx(this, true);
				dlg.setTitle("서비스 동의확인");
				dlg.setAlertText("서비스 동의 여부를 확인하신 후 다시시도해주시기 바랍니다.");
				dlg.show();
			}
			break;
			
		case R.id.btnCancel:	//동의하지 않음 
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
	
}
