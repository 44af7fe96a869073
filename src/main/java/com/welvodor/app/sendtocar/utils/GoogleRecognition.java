/*
 * Wraps a platform SpeechRecognizer set to free-form Korean and turns its callbacks into three
 * listener calls: a state number, the best match as text, and a 0..5 level. mStarted is true from
 * Start until a result, an error, cancel or Destoy. An end of speech reports state 3 but leaves it
 * set. The listener must be set before Start or cancel, since the callbacks call it without a
 * check.
 */
package com.welvodor.app.sendtocar.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Korean speech recognition over android.speech.SpeechRecognizer. States: 0 ready for speech,
 * 2 failed, 3 listening ended. The rms level (dB, about -2..10) is given as 0..5.
 */
public class GoogleRecognition implements RecognitionListener {

	public interface OnRecognitionResultListener {
		void OnRecognitionState(int nState);
		void OnRecognitionResult(String strResult);
		void OnSpeechdBLevel(boolean inputVoice, int nLevel);
	}

	private Context mContext;
	private SpeechRecognizer mRecognizer;
	private OnRecognitionResultListener mListener;
	private boolean mStarted = false;

	public GoogleRecognition(Context context) {
		mContext = context;
		mRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
		mRecognizer.setRecognitionListener(this);
	}

	public void SetOnRecognitionResultListener(OnRecognitionResultListener listener) {
		mListener = listener;
	}

	public void Start() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mContext.getPackageName());
		// Set before startListening, so rms updates that follow already report input as active.
		mStarted = true;
		mRecognizer.startListening(intent);
	}

	public void cancel() {
		mRecognizer.cancel();
		mStarted = false;
		// Reports the end state itself, as onEndOfSpeech would.
		mListener.OnRecognitionState(3);
	}

	public boolean mIsStarted() {
		return mStarted;
	}

	public void Destoy() {
		mStarted = false;
		mRecognizer.destroy();
	}

	public void onReadyForSpeech(Bundle params) {
		mListener.OnRecognitionState(0);
	}

	public void onBeginningOfSpeech() {
	}

	public void onRmsChanged(float rmsdB) {
		// Halves the dB value and clamps it to 0..5: 7.3 dB gives 3, 12 dB gives 6 and then 5, and
		// -1 dB gives 0.
		mListener.OnSpeechdBLevel(mStarted, Math.max(0, Math.min(5, (int)(rmsdB / 2))));
	}

	public void onBufferReceived(byte[] buffer) {
	}

	public void onEndOfSpeech() {
		mListener.OnRecognitionState(3);
	}

	public void onError(int error) {
		mStarted = false;
		mListener.OnRecognitionState(2);
	}

	public void onResults(Bundle results) {
		mStarted = false;
		// The recognizer lists candidates best first; only the first one is passed on.
		ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		// A missing or empty candidate list is reported as failure, state 2, the same as an error.
		if (list == null || list.isEmpty())
			mListener.OnRecognitionState(2);
		else
			mListener.OnRecognitionResult(list.get(0));
	}

	public void onPartialResults(Bundle partialResults) {
	}

	public void onEvent(int eventType, Bundle params) {
	}
}
