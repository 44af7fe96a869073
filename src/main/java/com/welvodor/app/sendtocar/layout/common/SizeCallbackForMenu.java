package com.welvodor.app.sendtocar.layout.common;

import android.view.View;

/**
 * Gives CustomHorizontalScrollView the width of its pages: each page is as wide as the screen the
 * given view is shown on.
 */
public class SizeCallbackForMenu {

	private View mView;

	public SizeCallbackForMenu(View view) {
		mView = view;
	}

	public int GetPageWidth() {
		return mView.getResources().getDisplayMetrics().widthPixels;
	}
}
