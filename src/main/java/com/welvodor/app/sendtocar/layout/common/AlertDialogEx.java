/*
 * Custom dialog built from a fixed layout, with a title, a message or a caller-supplied body view,
 * and either one button or two buttons plus a title cancel. Every view is looked up in the
 * constructor, so the setters work before show(). onCreate sets the dimming, installs the content
 * and picks which button row is visible. Clicks and the back key go to a single
 * DialogInterface.OnClickListener as BUTTON_POSITIVE or BUTTON_NEGATIVE, and after that dismiss or
 * the default back handling follows.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.welvodor.app.sendtocar.R;

public class AlertDialogEx extends Dialog implements View.OnClickListener {

	private View parentView;

	private UserFontTextView mTitleText, mAlertMsg, mOneBtnOKText, mTwoBtnOKText, mTwoBtnCancelText;

	private DialogInterface.OnClickListener mClickListener;
	private boolean mIsOneButton = false;

	private View mOneBtnLayout, mTwoBtnLayout;
	private View mTwoBtnCancel, mTwoBtnOK;
	private View mBtnTitleCancel;

	private LinearLayout body;

	public AlertDialogEx(Context context, boolean isOneButton) {
		super(context, R.style.CustomDialog);

		// Inflated with no parent and attached in onCreate, so text can be set before the dialog
		// is shown.
		parentView = LayoutInflater.from(getContext()).inflate(R.layout.common_alert_dialog, null);
		mTitleText = (UserFontTextView) parentView.findViewById(R.id.titleText);
		mAlertMsg = (UserFontTextView) parentView.findViewById(R.id.alertMessage);
		body = (LinearLayout) parentView.findViewById(R.id.bodyHolder);

		mIsOneButton = isOneButton;
		mOneBtnLayout = parentView.findViewById(R.id.oneButtonLayout);
		mTwoBtnLayout = parentView.findViewById(R.id.twoButtonLayout);
		mOneBtnOKText = (UserFontTextView) parentView.findViewById(R.id.oneBtnText);
		
		mTwoBtnCancel = parentView.findViewById(R.id.btnCancel);
		mTwoBtnOK = parentView.findViewById(R.id.btnOK);
		mBtnTitleCancel = parentView.findViewById(R.id.titleCancel);
		
		mTwoBtnOKText = (UserFontTextView) parentView.findViewById(R.id.twoBtnOKText);
		mTwoBtnCancelText = (UserFontTextView) parentView.findViewById(R.id.twoBtnCancelText);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams replaces the window attributes and dims the content behind by 0.6
		// on the 0 to 1 scale.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.6f;
		getWindow().setAttributes(lpWindow);

		setContentView(parentView);

		mTwoBtnOK.setOnClickListener(this);
		mTwoBtnCancel.setOnClickListener(this);
		mBtnTitleCancel.setOnClickListener(this);
		// The whole one-button row takes the click, and onClick matches it by its id.
		mOneBtnLayout.setOnClickListener(this);
		
		// Exactly one button row is visible, chosen by the flag passed to the constructor.
		mOneBtnLayout.setVisibility(mIsOneButton ? View.VISIBLE : View.GONE);
		mTwoBtnLayout.setVisibility(!mIsOneButton ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTitle(CharSequence text) {
		// Writes into the layout's own title view instead of the window title.
		mTitleText.setText(text);
	}

	@SuppressWarnings("deprecation")
	public void setAlertText(CharSequence msg) {
		mAlertMsg.setText(msg);
	}

	public void setView(View view) {
		// The message is hidden and view is appended to the body, so calling this twice shows both
		// views.
		mAlertMsg.setVisibility(View.GONE);
		body.addView(view);
	}

	@Override
	public void onBackPressed() {
		// back key is reported as cancel
		if (mClickListener != null)
			mClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);

		// super handles the cancel only after the listener has seen BUTTON_NEGATIVE.
		super.onBackPressed();
	}


	public void SetOneBtnText(String text){
		mOneBtnOKText.setText(text);
	}
	
	public void SetTwoBtnOKText(String text){
		mTwoBtnOKText.setText(text);
	}
	public void SetTwoBtnCancelText(String text){
		mTwoBtnCancelText.setText(text);
	}
	
	@Override
	public void onClick(View v) {

		// OK and the one-button row report BUTTON_POSITIVE, while cancel and the title cancel
		// report BUTTON_NEGATIVE. The listener runs before dismiss, and when no listener is set
		// the click only dismisses.
		if (v.getId() == R.id.btnOK) {
			if (mClickListener != null)
				mClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);

			dismiss();
		} else if (v.getId() == R.id.btnCancel || v.getId() == R.id.titleCancel) {
			if (mClickListener != null)
				mClickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);

			dismiss();
		} else if (v.getId() == R.id.oneButtonLayout) {
			if (mClickListener != null)
				mClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);

			dismiss();
		} 
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		// One listener serves every button and the back key; a later call replaces it.
		mClickListener = listener;
	}

}
