package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Pages side by side, each as wide as the screen. The user does not drag it: only the code scrolls
 * it (smoothScrollTo from the menu button and the fling).
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViews(View[] pages, final int startIndex, SizeCallbackForMenu sizeCallback) {
		final int width = sizeCallback.GetPageWidth();
		LinearLayout holder = new LinearLayout(getContext());

		for (View page : pages)
			holder.addView(page, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));

		removeAllViews();
		addView(holder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		// The scroll range is known only after the first layout.
		post(new Runnable() {
			public void run() {
				scrollTo(startIndex * width, 0);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
