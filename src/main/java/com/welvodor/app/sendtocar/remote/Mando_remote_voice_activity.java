/*
 * Runs a voice-command screen: speech from the recognizer is upper-cased and passed to the
 * morpheme analyser, whose OnResult callback turns the parsed text into a protocol string and
 * renders it through GenerateQR, using the stored audio mode as the flag. The recognizer starts as
 * soon as the activity is created, and after that the touch button toggles it between cancel and
 * restart. Recognition states, level meters and the final message all write to views found in
 * InitView. The recognizer and the database are both released in onDestroy.
 */
package com.welvodor.app.sendtocar.remote;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.RemoteCommonActivity;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.utils.GoogleRecognition;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.library.log.AppLog;
import com.soldatra.pvmoran.moranCommand;
import com.soldatra.pvmoran.morphemeAnalysor;

import java.util.ArrayList;

public class Mando_remote_voice_activity extends RemoteCommonActivity implements morphemeAnalysor.OnMorphemeAnalysorListener {

    private View mVoiceRecogButton = null;
    private View mBackButton = null;

    private GoogleRecognition mGR;

    private UserFontTextView mInfoMsg = null;
    private UserFontTextView helpMessage;
    private ImageView imgLeftVoiceLevel, imgRightVoiceLevel;

    private ListView mCommandList;
    private VoiceCMDAdapter mAdapter;

    private morphemeAnalysor mMoranControl;

    private TranslateAnimation trans1Ani, trans2Ani;

    private SendToCarDB mDBManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mando_voice_control);

        // Views are looked up before the recognizer and analyser are created, because their
        // callbacks write to mInfoMsg and the level images.
        InitView();

        mGR = new GoogleRecognition(this);
        mGR.SetOnRecognitionResultListener(mRecognitionResultListener);

        mMoranControl = new morphemeAnalysor(this);
        mMoranControl.SetCallback(this);

        mDBManager = new SendToCarDB(this);

        // Recognition starts only after both listeners are attached, so the first state or result
        // has somewhere to go.
        mGR.Start();
    }

    private final View.OnTouchListener mVoiceRecogTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a finger lift acts: it cancels a running session or starts a new one, so each
            // tap toggles. Returning false leaves the event to the button's own handling.
            switch(event.getAction())
            {
                case MotionEvent.ACTION_UP:
                    if(mGR.mIsStarted()) mGR.cancel();
                    else mGR.Start();
                    break;
            }

            return false;
        }
    };

    public void InitView()
    {
        mVoiceRecogButton = findViewById(R.id.btnVoiceRecog);
        mVoiceRecogButton.setOnTouchListener(mVoiceRecogTouchListener);

        mBackButton = findViewById(R.id.btnMain);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgLeftVoiceLevel = (ImageView)findViewById(R.id.imgLeftLevel);
        imgRightVoiceLevel = (ImageView)findViewById(R.id.imgRightLevel);

        IncreaseBarInit(findViewById(R.id.increaseBarLayout), findViewById(R.id.increaseBar));

        mInfoMsg = (UserFontTextView)findViewById(R.id.infoMsg);
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer and closes the database before the superclass teardown runs.
        mGR.Destoy();

        mDBManager.Close();

        super.onDestroy();
    }

    private final GoogleRecognition.OnRecognitionResultListener mRecognitionResultListener = new GoogleRecognition.OnRecognitionResultListener() {
        @Override
        public void OnRecognitionState(int nState) {
            // Only states 0, 2 and 3 change the message; any other state leaves the current text
            // in place.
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
            AppLog.e(getApplicationContext(), "Result :: " + strResult);

            // The analyser reports back through OnResult, because onCreate registered this
            // activity as its callback.
            mMoranControl.StartParsing(strResult.toUpperCase());
        }

        @Override
        public void OnSpeechdBLevel(boolean inputVoice, int nLevel) {
            // Levels reported while no voice is detected leave both meters as they were.
            if(inputVoice)
            {
                // level images are consecutive drawable resource ids
                imgLeftVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_left_0 + nLevel);
                imgRightVoiceLevel.setBackgroundResource(R.drawable.voice_rec_status_right_0 + nLevel);
            }
        }
    };

    /**
     * Called by the analyser with the original text and its parsed form. An empty protocol means
     * no command matched, and only the retry message is shown. Otherwise the original text is
     * shown with tabs turned into spaces, and the protocol is rendered with the flag true whenever
     * the stored audio mode is above zero.
     */
    @Override
    public void OnResult(String orgString, String strResult) {
        moranCommand cmdCompare = new moranCommand(this);
        String strProtocol = cmdCompare.GetProtocolFromCommand(strResult);

        if(strProtocol.length() == 0) mInfoMsg.setText("결과가 없습니다. 다시시도해 주세요.");
        else {
            mInfoMsg.setText(orgString.replaceAll("\t", " "));
            GenerateQR(strProtocol, mDBManager.GetAudioMode() > 0);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Keeps its own reference to the backing list, so getView reads items from that list by
     * position.
     */
    private class VoiceCMDAdapter extends ArrayAdapter<VoiceCMD>{

        private ArrayList<VoiceCMD> itemList;

        public VoiceCMDAdapter(Context context, ArrayList<VoiceCMD> objects)
        {
            super(context, 0, objects);

            itemList = objects;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused as it is; only a missing row is inflated, without attaching
            // it to the parent.
            if(v == null){
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.popup_remote_direct_channel_list_item,null,false);
            }

            final View itemLayout = v.findViewById(R.id.itemLayout);
            final UserFontTextView itemView = (UserFontTextView)v.findViewById(R.id.itemView);
            itemView.setText(itemList.get(position).getCMD());

            // The listener is set again on every bind and reads the label back from the clicked
            // row, so a recycled row logs the text it currently shows.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserFontTextView itemView = (UserFontTextView)v.findViewById(R.id.itemView);
                    AppLog.i(getContext(), "Item name : " + itemView.getText());
                }
            });

            return v;
        }
    }

    /**
     * Holds one command string for display by the adapter.
     */
    private class VoiceCMD{
        private String strCMD;

        public VoiceCMD(String cmd)
        {
            strCMD = cmd;
        }

        public String getCMD(){
            return strCMD;
        }
    }
}
