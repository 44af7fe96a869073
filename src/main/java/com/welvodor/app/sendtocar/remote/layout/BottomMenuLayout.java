/*
 * Builds a bottom bar of five menu buttons, each paired by position with a label view, from an
 * inflated layout when the view is created with XML attributes. A click on any button runs all
 * five selection setters and then reports that button's position, 0 to 4, through the listener
 * registered with SetMenuChangeCallback. The two ID arrays share one index order, so entry i of
 * one belongs with entry i of the other. The setters are public, so outside code can also change
 * the bar's selection state directly.
 */
package com.welvodor.app.sendtocar.remote.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.welvodor.app.sendtocar.R;

public class BottomMenuLayout extends RelativeLayout {

	private Context mContext;
	
	/**
	 * Label ids in the same order as BUTTON_LIST_ID. InitLayout indexes both arrays with one
	 * counter, so they must keep the same length and order.
	 */
	private static final int[] TEXT_LIST_ID = {R.id.tv1,R.id.tv2,R.id.tv3,R.id.tv4,R.id.tv5};
	private static final int[] BUTTON_LIST_ID = {R.id.btnAudioMenu,R.id.btnVideoMenu,R.id.btnDMBMenu,R.id.btnMapMenu,R.id.btnSystemMenu};
	
	private ImageButton[] mBtnList= new ImageButton[BUTTON_LIST_ID.length];
	private View[] textList = new View[TEXT_LIST_ID.length];
	
	/**
	 * Receives the menu index on clicks. It must be set before the first click, since onClick
	 * calls it without a null check.
	 */
	private OnMenuChangeListener mCallback;

	public interface OnMenuChangeListener{
		public void OnChange(int nIndex);
	}
	
	public BottomMenuLayout(Context context) {
		super(context);
		
		mContext = context;
	}

	/**
	 * Inflation and button wiring run in this constructor, which is used for views created with
	 * XML attributes.
	 */
	public BottomMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		InitLayout();
	}
	
	public void SetMenuChangeCallback( OnMenuChangeListener callback )
	{
		mCallback = callback;
	}

	private void InitLayout()
	{
		// Inflated without attaching, so the returned root can be searched for its children and
		// then added once by addView below.
		RelativeLayout _layout = (RelativeLayout) ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mando_remote_bottom_menu, this, false);
		
		for( int index = 0; index < BUTTON_LIST_ID.length; index ++ )
		{
			mBtnList[index] = (ImageButton) _layout.findViewById(BUTTON_LIST_ID[index]);
			// All buttons share one click listener that dispatches on view id, and their click
			// sounds are turned off.
			mBtnList[index].setOnClickListener(mOnClickListener);
			mBtnList[index].setSoundEffectsEnabled(false);
			
			textList[index] = _layout.findViewById(TEXT_LIST_ID[index]);
		}
				
		addView(_layout);
	}
	
	private final OnTouchListener mOnTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if( event.getActionMasked() == MotionEvent.ACTION_DOWN )
			{
				switch(v.getId())
				{
				default:
					break;
				}
			}
			else if( event.getActionMasked() == MotionEvent.ACTION_UP )
			{
				switch(v.getId())
				{
				default:
					break;
				}
			}
			
			return false;
		}
	};
	
	private final OnClickListener mOnClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Each case runs all five setters and then passes the button's position in
			// BUTTON_LIST_ID, from Audio 0 to System 4, to the callback.
			switch(v.getId())
			{
			case R.id.btnAudioMenu:
				SetAudioMenuPressed(true);
				SetVideoMenuPressed(false);
				SetDMBMenuPressed(false);
				SetMapMenuPressed(false);
				SetSystemMenuPressed(false);
				
				mCallback.OnChange(0);
				break;
				
			case R.id.btnVideoMenu:
				SetAudioMenuPressed(false);
				SetVideoMenuPressed(true);
				SetDMBMenuPressed(false);
				SetMapMenuPressed(false);
				SetSystemMenuPressed(false);
				
				mCallback.OnChange(1);
				break;
				
			case R.id.btnDMBMenu:
				SetAudioMenuPressed(false);
				SetVideoMenuPressed(false);
				SetDMBMenuPressed(true);
				SetMapMenuPressed(false);
				SetSystemMenuPressed(false);
				
				mCallback.OnChange(2);
				break;
				
			case R.id.btnMapMenu:
				SetAudioMenuPressed(false);
				SetVideoMenuPressed(false);
				SetDMBMenuPressed(false);
				SetMapMenuPressed(true);
				SetSystemMenuPressed(false);
				
				mCallback.OnChange(3);
				break;
				
			case R.id.btnSystemMenu:
				SetAudioMenuPressed(false);
				SetVideoMenuPressed(false);
				SetDMBMenuPressed(false);
				SetMapMenuPressed(false);
				SetSystemMenuPressed(true);
				
				mCallback.OnChange(4);
				break;
			}
		}
	};
	
	/**
	 * With true, the button at index 0 and its label become selected and the button stops taking
	 * clicks, while every other button and label is deselected and made clickable. With false,
	 * every one of these roles is inverted.
	 */
	public void SetAudioMenuPressed( boolean pressed )
	{
		for( int index = 0; index < BUTTON_LIST_ID.length; index ++ )
		{
			if( index == 0 )
			{
				mBtnList[index].setSelected(pressed);
				mBtnList[index].setClickable(!pressed);
				textList[index].setSelected(pressed);
			}
			else
			{
				mBtnList[index].setSelected(!pressed);
				mBtnList[index].setClickable(pressed);
				textList[index].setSelected(!pressed);
			}
		}
	}
	
	/**
	 * Same rule as SetAudioMenuPressed, keyed on index 1.
	 */
	public void SetVideoMenuPressed( boolean pressed )
	{
		for( int index = 0; index < BUTTON_LIST_ID.length; index ++ )
		{
			if( index == 1 )
			{
				mBtnList[index].setSelected(pressed);
				mBtnList[index].setClickable(!pressed);
				textList[index].setSelected(pressed);
			}
			else
			{
				mBtnList[index].setSelected(!pressed);
				mBtnList[index].setClickable(pressed);
				textList[index].setSelected(!pressed);
			}
		}
	}
	
	/**
	 * Same rule as SetAudioMenuPressed, keyed on index 2.
	 */
	public void SetDMBMenuPressed( boolean pressed )
	{
		for( int index = 0; index < BUTTON_LIST_ID.length; index ++ )
		{
			if( index == 2 )
			{
				mBtnList[index].setSelected(pressed);
				mBtnList[index].setClickable(!pressed);
				textList[index].setSelected(pressed);
			}
			else
			{
				mBtnList[index].setSelected(!pressed);
				mBtnList[index].setClickable(pressed);
				textList[index].setSelected(!pressed);
			}
		}
	}
	
	/**
	 * Same rule as SetAudioMenuPressed, keyed on index 3.
	 */
	public void SetMapMenuPressed( boolean pressed )
	{
		for( int index = 0; index < BUTTON_LIST_ID.length; index ++ )
		{
			if( index == 3 )
			{
				mBtnList[index].setSelected(pressed);
				mBtnList[index].setClickable(!pressed);
				textList[index].setSelected(pressed);
			}
			else
			{
				mBtnList[index].setSelected(!pressed);
				mBtnList[index].setClickable(pressed);
				textList[index].setSelected(!pressed);
			}
		}
	}
	
	/**
	 * Same rule as SetAudioMenuPressed, keyed on index 4, the last entry in both ID arrays.
	 */
	public void SetSystemMenuPressed( boolean pressed )
	{
		for( int index = 0; index < BUTTON_LIST_ID.length; index ++ )
		{
			if( index == 4 )
			{
				mBtnList[index].setSelected(pressed);
				mBtnList[index].setClickable(!pressed);
				textList[index].setSelected(pressed);
			}
			else
			{
				mBtnList[index].setSelected(!pressed);
				mBtnList[index].setClickable(pressed);
				textList[index].setSelected(!pressed);
			}
		}
	}
}
