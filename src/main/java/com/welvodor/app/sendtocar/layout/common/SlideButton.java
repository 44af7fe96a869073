package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A tap turns it over and tells the listener; setChecked only sets the state.
 * Drawn green with the knob right when on, grey with the knob left when off.
 */
public class SlideButton extends View {

	public interface OnCheckChangedListner {
		public void onCheckChanged(View v, boolean isChecked);
	}

	private boolean mChecked = false;
	private OnCheckChangedListner mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnCheckChangedListner(OnCheckChangedListner listener) {
		mListener = listener;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		mChecked = !mChecked;
		invalidate();
		if (mListener != null)
			mListener.onCheckChanged(this, mChecked);
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		mPaint.setColor(mChecked ? 0xFF43A047 : 0xFF757575);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mChecked ? w - r : r, r, r - 3, mPaint);
		mPaint.setTextSize(h * 0.4f);
		canvas.drawText(mChecked ? "ON" : "OFF", mChecked ? (w - h) / 2 : (w + h) / 2, h * 0.64f, mPaint);
	}
}
