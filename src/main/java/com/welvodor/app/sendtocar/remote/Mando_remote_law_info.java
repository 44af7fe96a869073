/*
 * A screen that shows three texts one at a time, switched by three tab buttons, plus a back button
 * that closes it. Button selection and text visibility are kept in step: one button is selected
 * and only its text is visible, starting with the first.
 */
package com.welvodor.app.sendtocar.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvodor.app.sendtocar.R;

public class Mando_remote_law_info extends Activity implements View.OnClickListener{

	private View mBtnLaw1;
	private View mBtnLaw2;
	private View mBtnLaw3;
	private View mBtnClose;
	
	private TextView txtLaw1;
	private TextView txtLaw2;
	private TextView txtLaw3;
	
	private ScrollView scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android requires window features to be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_law_info);
		
		mBtnLaw1 = findViewById(R.id.btnLaw1);
		mBtnLaw2 = findViewById(R.id.btnLaw2);
		mBtnLaw3 = findViewById(R.id.btnLaw3);
		
		mBtnClose = findViewById(R.id.btnBack);
		
		txtLaw1 = (TextView)findViewById(R.id.txtLaw1);
		txtLaw2 = (TextView)findViewById(R.id.txtLaw2);
		txtLaw3 = (TextView)findViewById(R.id.txtLaw3);
		
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		
		mBtnLaw1.setOnClickListener(this);
		mBtnLaw2.setOnClickListener(this);
		mBtnLaw3.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		
		mBtnLaw1.setSelected(true);
		
		txtLaw1.setVisibility(View.VISIBLE);
		txtLaw2.setVisibility(View.GONE);
		txtLaw3.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected does nothing, so its scroll position stays.
		// Switching tabs selects the new button, hides the other two texts and scrolls back to the
		// top.
		switch(v.getId())
		{
			case R.id.btnLaw1 :
				if(!mBtnLaw1.isSelected())
				{
					mBtnLaw1.setSelected(true);
					mBtnLaw2.setSelected(false);
					mBtnLaw3.setSelected(false);
					
					txtLaw1.setVisibility(View.VISIBLE);
					txtLaw2.setVisibility(View.GONE);
					txtLaw3.setVisibility(View.GONE);
					
					scrollView.scrollTo(0, 0);
				}
				break;
			case R.id.btnLaw2 :
				if(!mBtnLaw2.isSelected())
				{
					mBtnLaw2.setSelected(true);
					mBtnLaw1.setSelected(false);
					mBtnLaw3.setSelected(false);
					
					txtLaw2.setVisibility(View.VISIBLE);
					txtLaw1.setVisibility(View.GONE);
					txtLaw3.setVisibility(View.GONE);
					
					scrollView.scrollTo(0, 0);
				}
				break;
			case R.id.btnLaw3 :
				if(!mBtnLaw3.isSelected())
				{
					mBtnLaw3.setSelected(true);
					mBtnLaw1.setSelected(false);
					mBtnLaw2.setSelected(false);
					
					txtLaw3.setVisibility(View.VISIBLE);
					txtLaw1.setVisibility(View.GONE);
					txtLaw2.setVisibility(View.GONE);
					
					scrollView.scrollTo(0, 0);
				}
				break;
			case R.id.btnBack :
				// The back button just finishes this activity, returning to whatever started it.
				finish();
				break;
				default:
					break;
		}
	}
	
}
