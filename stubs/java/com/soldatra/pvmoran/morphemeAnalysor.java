// Stand-in for the voice-command analyser library's morpheme analyser (com.soldatra.pvmoran);
// the Korean analysis is done by open-korean-text.
package com.soldatra.pvmoran;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.openkoreantext.processor.KoreanTokenJava;
import org.openkoreantext.processor.OpenKoreanTextProcessorJava;

/**
 * StartParsing analyses on its own thread and calls OnResult on the main thread with the
 * phrase's morphemes and their stems (a word's own text where it has no stem), each tab-separated.
 */
public class morphemeAnalysor {

	public interface OnMorphemeAnalysorListener {
		void OnResult(String orgString, String strResult);
	}

	private static OnMorphemeAnalysorListener mCallback;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public morphemeAnalysor(Context context) {
	}

	public static void SetCallback(OnMorphemeAnalysorListener callback) {
		mCallback = callback;
	}

	public void StartParsing(final String strText) {
		new Thread(new Runnable() {
			public void run() {
				final StringBuilder org = new StringBuilder(), stems = new StringBuilder();
				for (KoreanTokenJava token : OpenKoreanTextProcessorJava.tokensToJavaKoreanTokenList(
						OpenKoreanTextProcessorJava.tokenize(OpenKoreanTextProcessorJava.normalize(strText)))) {
					String sep = org.length() > 0 ? "\t" : "";
					org.append(sep).append(token.getText());
					stems.append(sep).append(token.getStem().length() > 0 ? token.getStem() : token.getText());
				}
				mHandler.post(new Runnable() {
					public void run() {
						mCallback.OnResult(org.toString(), stems.toString());
					}
				});
			}
		}).start();
	}
}
