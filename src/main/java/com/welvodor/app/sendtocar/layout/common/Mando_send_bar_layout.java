/*
 * Self-contained progress bar view that inflates its own layout and, on startAnim, grows an image
 * from zero to full width, then hides itself. The two-argument constructor, used when the view is
 * inflated from XML, builds both the layout and the animation. The one-argument constructor builds
 * neither, so startAnim depends on the view having been created with attributes.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvodor.app.sendtocar.R;

public class Mando_send_bar_layout extends LinearLayout {

	private ImageView mProgressImg;
	private Context mContext;
	private Animation mScaleAnim;

	final Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After the fill, both the view and the image are hidden again, back to the state
			// InitLayout leaves them in.
			setVisibility(View.INVISIBLE);
			mProgressImg.setVisibility(View.INVISIBLE);
		}

	};

	public Mando_send_bar_layout(Context context) {
		super(context);
		mContext = context;
	}

	public Mando_send_bar_layout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		InitLayout();
		InitAnimation();
	}

	public void startAnim() {
		// The view is made visible before the animation is attached so the image is drawn while it
		// scales.
		setVisibility(View.VISIBLE);
		mProgressImg.setVisibility(View.VISIBLE);
		mProgressImg.setAnimation(mScaleAnim);
		mScaleAnim.start();
	}

	private void InitLayout() {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated against this for its layout params, but attached by hand with addView.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.mando_send_anim_layout, this, false);

		mProgressImg = (ImageView) layout.findViewById(R.id.pg);
		mProgressImg.setVisibility(View.INVISIBLE);
		setVisibility(View.INVISIBLE);
		addView(layout);
	}

	private void InitAnimation() {
		mScaleAnim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f);
		mScaleAnim.scaleCurrentDuration(100.0f);
		// setDuration sets the final length: a 2000 ms accelerating fill that begins after a 300
		// ms offset.
		mScaleAnim.setDuration(2000);
		mScaleAnim.setStartOffset(300);
		mScaleAnim.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.accelerate_interpolator));
		mScaleAnim.setAnimationListener(mAnimListener);
	}

}
