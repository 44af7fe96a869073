/*
 * A panel that toggles speech recognition from a button and turns a recognized phrase into a
 * protocol string for Mando_main.GenerateQR. Recognized text goes from the GoogleRecognition
 * listener to the morpheme analyser, and the analyser's OnResult callback looks it up with
 * moranCommand. An empty protocol shows a retry message; otherwise the spoken phrase is shown and
 * the QR step runs. Meanwhile a help message slides in, pauses, slides out and comes back with new
 * random text, in a loop driven by onAnimationEnd.
 */
package com.welvodor.app.sendtocar.layout.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvodor.app.sendtocar.Mando_main;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.utils.GoogleRecognition;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.library.log.AppLog;
import com.soldatra.pvmoran.moranCommand;
import com.soldatra.pvmoran.morphemeAnalysor;

public class Voice_control extends RelativeLayout implements morphemeAnalysor.OnMorphemeAnalysorListener, Animation.AnimationListener {

    private Context mContext;
    private View mVoiceRecogButton;
    private ImageView imgLeftVoiceLevel, imgRightVoiceLevel;

    private UserFontTextView mInfoMsg;
    private UserFontTextView helpMessage;
    private GoogleRecognition mGR;
    private SendToCarDB mDBManager;
    private TranslateAnimation trans1Ani;
    private TranslateAnimation trans2Ani;
    private morphemeAnalysor mMoranControl;
    private boolean mCurrentScroll = false;

    /**
     * Only ACTION_UP acts, so each release toggles recognition once. Returning false leaves the
     * event to the button's own handling.
     */
    private final OnTouchListener mVoiceRecogTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                // Toggle recognition on release
                if(mGR.mIsStarted())
                    mGR.cancel();
                else
                    mGR.Start();
            }
            return false;
        }
    };

    private final GoogleRecognition.OnRecognitionResultListener mRecognitionResultListener = new GoogleRecognition.OnRecognitionResultListener() {
        @Override
        public void OnRecognitionState(int nState) {
            // Any state other than 0, 2 and 3 leaves the info message unchanged.
            switch(nState)
            {
                case 0:
                    mInfoMsg.setText("지금 발성하세요.");
                    break;
                case 2:
                    mInfoMsg.setText("음성인식에 실패하였습니다. 다시 시도해주세요.");
                    break;
                case 3:
                    mInfoMsg.setText("버튼을 터치후 음성인식을 시작하세요.");
                    break;
            }
        }

        @Override
        public void OnRecognitionResult(String strResult) {
            AppLog.e(mContext, "Result :: " + strResult);
            // The text is upper-cased before parsing. The analyser reports back through OnResult,
            // which is registered in the constructor.
            mMoranControl.StartParsing(strResult.toUpperCase());
        }

        @Override
        public void OnSpeechdBLevel(boolean inputVoice, int nLevel) {
            // Levels are drawn only while voice input is flagged; otherwise both meters keep their
            // last image.
            if(inputVoice)
            {
                AppLog.e(mContext, "nLevel :: " + nLevel);
                // Relies on the level drawables having consecutive resource IDs starting at
                // voice_rec_status_left_0 and _right_0. Level n picks _n, so nLevel must stay
                // within 0..5.
                imgLeftVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_left_0 + nLevel);
                imgRightVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_right_0 + nLevel);
            }
        }
    };

    public Voice_control(Context context) {
        this(context, null);
    }

    public Voice_control(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. It also creates the recognizer and the morpheme analyser that
     * the touch listener and the callbacks use.
     */
    public Voice_control(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        InitView(context);
        mGR = new GoogleRecognition(context);
        mGR.SetOnRecognitionResultListener(mRecognitionResultListener);
        mMoranControl = new morphemeAnalysor(mContext);
        // The callback is registered through a static method on the class rather than on the
        // mMoranControl instance.
        morphemeAnalysor.SetCallback(this);
    }

    public void CencelRecog()
    {
        mGR.cancel();
    }

    public void Destroy()
    {
        mGR.Destoy();
    }

    public void InitView(Context context)
    {
        // The layout is inflated with no parent and then attached with addView, which makes it a
        // child of this layout.
        View view =  LayoutInflater.from(context).inflate(R.layout.mando_voice_control_layout, null);
        mVoiceRecogButton = view.findViewById(R.id.btnVoiceRecog);
        mVoiceRecogButton.setOnTouchListener(mVoiceRecogTouchListener);

        imgLeftVoiceLevel = (ImageView)view.findViewById(R.id.imgLeftLevel);
        imgRightVoiceLevel = (ImageView)view.findViewById(R.id.imgRightLevel);

        mInfoMsg = (UserFontTextView)view.findViewById(R.id.infoMsg);

        helpMessage = (UserFontTextView)view.findViewById(R.id.helpMessage);
        // The help text gets its first random message before the first slide starts.
        helpMessage.setText(GetRandomMsg());

        // trans1Ani moves the text up over 1000 ms, decelerating, from one parent height below its
        // place to its place. fillAfter keeps it there once it ends.
        trans1Ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF ,0f,Animation.RELATIVE_TO_SELF ,0f,
                                            Animation.RELATIVE_TO_PARENT ,1f,Animation.RELATIVE_TO_PARENT ,0f);
        trans1Ani.setInterpolator(new DecelerateInterpolator());
        trans1Ani.setDuration(1000);
        trans1Ani.setFillAfter(true);
        trans1Ani.setAnimationListener(this);

        // trans2Ani waits 3000 ms, then moves the text up one parent height in 300 ms,
        // accelerating. fillAfter holds it out of view until trans1Ani runs again.
        trans2Ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF ,0f,Animation.RELATIVE_TO_SELF ,0f,
                                            Animation.RELATIVE_TO_PARENT ,0f,Animation.RELATIVE_TO_PARENT ,-1f);
        trans2Ani.setInterpolator(new AccelerateInterpolator());
        trans2Ani.setDuration(300);
        trans2Ani.setStartOffset(3000);
        trans2Ani.setFillAfter(true);
        trans2Ani.setAnimationListener(this);

        addView(view);

        // Starts the loop. Both animations report to this class, so onAnimationEnd chains them.
        AnimationStart();
    }

    public void AnimationStart()
    {
        helpMessage.startAnimation(trans1Ani);
    }

    private String GetRandomMsg()
    {
        double rand = Math.random();
        // rand is in [0, 1), so num is 0 to 4. For example, 0.73 gives 3, which selects
        // voice_help_msg1 + 3. The five help strings must have consecutive IDs.
        int num = (int)(rand * 5);
        return getResources().getString(R.string.voice_help_msg1 + num);
    }

    @Override
    public void OnResult(String orgString, String strResult) {
        moranCommand cmdCompare = new moranCommand(getContext());
        String strProtocol = cmdCompare.GetProtocolFromCommand(strResult);
        // An empty protocol only shows a retry message; nothing is sent to GenerateQR.
        if(strProtocol.length() == 0)
        {
            mInfoMsg.setText("결과가 없습니다. 다시시도해 주세요.");
        }
        else
        {

            // Tabs in the original phrase are shown as spaces.
            mInfoMsg.setText(orgString.replaceAll("\t", " "));
            // The database is opened only to read the audio mode and is closed right after. A mode
            // above 0 passes true to GenerateQR.
            mDBManager = new SendToCarDB(mContext);
            Mando_main.GenerateQR(strProtocol, (mDBManager.GetAudioMode() > 0));
            mDBManager.Close();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When trans1Ani ends, the delayed slide-out starts. When any other animation (here
        // trans2Ani) ends, new text is picked and the slide-in starts again, so the cycle has no
        // end condition.
        if(animation == trans1Ani)
        {
            helpMessage.startAnimation(trans2Ani);
        }
        else
        {
            helpMessage.setText(GetRandomMsg());
            helpMessage.startAnimation(trans1Ani);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
