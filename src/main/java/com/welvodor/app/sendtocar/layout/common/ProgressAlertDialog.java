/*
 * Dimmed dialog with no buttons that shows a title and a message from its own layout. The views
 * are found in the constructor so that setTitle and setAlertText can be called before show(), and
 * onCreate attaches the layout as content.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.welvodor.app.sendtocar.R;

public class ProgressAlertDialog extends Dialog {
	
	private  View parentView;
	
	private UserFontTextView mTitleText , mAlertMsg;
	
	public ProgressAlertDialog(Context context) {
		super(context,R.style.CustomDialog);
	
		// Inflated without a parent; onCreate attaches it as the content view.
		parentView =LayoutInflater.from(getContext()).inflate(R.layout.common_progress_alert_dialog, null);
		mTitleText = (UserFontTextView) parentView.findViewById(R.id.titleText);
		mAlertMsg = (UserFontTextView) parentView.findViewById(R.id.alertMessage);

	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.6f;
		getWindow().setAttributes(lpWindow);
		
		
	    setContentView(parentView);
	}
	

	@Override
	public void setTitle(CharSequence text) {
      // Writes into the layout's title view instead of the window title.
      mTitleText.setText(text);
	}
	
	@SuppressWarnings("deprecation")
	
	
	public void setAlertText(CharSequence msg){
		mAlertMsg.setText(msg);
		}
	
}
