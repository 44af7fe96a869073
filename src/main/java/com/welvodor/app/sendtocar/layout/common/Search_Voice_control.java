/*
 * Compound view made of a voice button and two level images, wrapping a GoogleRecognition
 * instance. Releasing the button toggles recognition, level reports swap the images to match the
 * input level, and the final text goes to the listener set with SetOnResultListener. voiceStart
 * and voiceStop drive the same recognizer from code, and Destroy releases it.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.utils.GoogleRecognition;
import com.welvodor.library.log.AppLog;

public class Search_Voice_control extends RelativeLayout{
	
	private Context mContext;
	private  View mVoiceRecogButton;
	private ImageView imgLeftVoiceLevel, imgRightVoiceLevel;
	
	private GoogleRecognition mGR;
	private OnResultListener mCallback;
	
	public Search_Voice_control(Context context) {
		// Chains to the three-argument constructor with no attributes and default style 0.
		this(context, null);
	}

	public Search_Voice_control(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Every constructor ends here, so the recognizer that the button, voiceStart, voiceStop and
	 * Destroy need is always made.
	 */
	public Search_Voice_control(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		InitView(context);
		mGR = new GoogleRecognition(context);
		mGR.SetOnRecognitionResultListener(mRecognitionResultListener);
	}
	

	
	public void InitView(Context context){
		 // Inflated without a parent, so the root's XML size attributes are dropped and addView
		 // applies default layout params.
		 View view = LayoutInflater.from(context).inflate(R.layout.mando_search_voice_layout, null);
	        
		 mVoiceRecogButton = view.findViewById(R.id.btnVoiceRecog);
		 mVoiceRecogButton.setOnTouchListener(mVoiceRecogTouchListener);
		 
		 imgLeftVoiceLevel = (ImageView) view.findViewById(R.id.imgLeftLevel);
		 imgRightVoiceLevel = (ImageView) view.findViewById(R.id.imgRightLevel);
		 
		 addView(view);
			 
	}
	
	  // GoogleRecognition result listener
	private final GoogleRecognition.OnRecognitionResultListener mRecognitionResultListener = new GoogleRecognition.OnRecognitionResultListener() {
		
		@Override
		public void OnRecognitionState(int nState) {
			switch (nState) {
			default:
				break;
			}
		}
		
		@Override
		public void OnRecognitionResult(String strResult) {
			AppLog.e(mContext, "Result :: " + strResult);
			// No null check is made here, so SetOnResultListener must be called before a result
			// can arrive.
			mCallback.OnResult(strResult);
		}
		
		@Override
		public void OnSpeechdBLevel(boolean inputVoice, int nLevel) {
			// The images change only while voice input is reported; for example, level 3 picks the
			// drawable three ids after voice_rec_status_left_0.
			if(inputVoice){
				
				// level drawables are consecutive resource ids starting at these bases
				imgLeftVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_left_0 + nLevel);
				imgRightVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_right_0 + nLevel);
				
			}
		}
	};
	
	  // toggles recognition when the button is released
    private final View.OnTouchListener mVoiceRecogTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN does nothing and only the release toggles, so one tap starts recognition
            // and the next tap cancels it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mGR.mIsStarted()) {
                	mGR.cancel();
                } else {

                	mGR.Start();
                }

            }

            // Returning false leaves the event unconsumed, so the button's own press handling
            // still runs.
            return false;
        }
    };

    public interface OnResultListener{
    	void OnResult(String result);
    }
    
    public void SetOnResultListener(OnResultListener calback){
    	mCallback = calback;
    }
    
    public void voiceStart(){
    	mGR.Start();
    }
    
    public void voiceStop(){
    	// Cancels only a recognizer that is running, so calling this while idle does nothing.
    	if(mGR.mIsStarted())
    		mGR.cancel();
    }
    
    public void Destroy(){
    	mGR.Destoy();
    }
}
