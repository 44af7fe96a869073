package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that hands the back key, seen before the input method takes it, to its listener.
 */
public class EditTextEx extends EditText {

	private OnKeyPreImeListener mListener;

	public EditTextEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnKeyPreImeListener(OnKeyPreImeListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && mListener != null)
			mListener.OnkeyPreImeChange(event);
		return super.onKeyPreIme(keyCode, event);
	}

	public interface OnKeyPreImeListener {
		void OnkeyPreImeChange(KeyEvent event);
	}
}
