package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welvodor.app.sendtocar.remote.Mando_remote_main;

/**
 * Pager of the remote pages. While a seek bar or slide switch is held (Mando_remote_main.controlSlide)
 * it leaves the touches to that control and does not swipe.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !Mando_remote_main.controlSlide && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !Mando_remote_main.controlSlide && super.onTouchEvent(ev);
	}
}
