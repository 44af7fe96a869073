// Stand-in for the sound engine library's SendToCar: hands on to com.eltenix.lib.SendToCarJNI (the modem).
package com.soldatra.lib;

import java.util.Arrays;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.eltenix.lib.SendToCarJNI;

public class SendToCar
{
	public interface OnS2CCallback
	{
		void S2CDecData(String data);
	}

	private static final int RATE = 48000;
	private final SendToCarJNI mJNI = new SendToCarJNI();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnS2CCallback mCallback;
	private Thread mDecoder;

	public SendToCar(Context context)
	{
	}

	/** mode above 0 = audible band (LOW_FREQ_PRESET), 0 = inaudible (HIGH_FREQ_PRESET); level in percent */
	public short[] DataEncode(int mode, int level, String data)
	{
		mJNI.EncSetMode(mode > 0 ? SendToCarJNI.LOW_FREQ_PRESET : SendToCarJNI.HIGH_FREQ_PRESET);
		short[] pcm = mJNI.EncEncode(data);
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (short)(pcm[i] * level / 100);
		return pcm;
	}

	public void SetOnS2CCallback(OnS2CCallback callback)
	{
		mCallback = callback;
	}

	/** Listens through the microphone on its own thread; each decoded string reaches S2CDecData on the main thread. */
	public void StartDecoder()
	{
		if (mDecoder != null)
			return;
		mDecoder = new Thread("S2CDecoder")
		{
			@Override
			public void run()
			{
				int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), RATE / 5);
				AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				if (rec.getState() == AudioRecord.STATE_INITIALIZED) {
					short[] buff = new short[RATE / 20];
					rec.startRecording();
					mJNI.DecInit();
					while (!isInterrupted()) {
						int n = rec.read(buff, 0, buff.length);
						if (n <= 0)
							break;
						if (mJNI.DecDecode(Arrays.copyOf(buff, n)) != 0) {
							final String data = mJNI.DecGetResult();
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if (mCallback != null)
										mCallback.S2CDecData(data);
								}
							});
						}
					}
					rec.stop();
				}
				rec.release();
			}
		};
		mDecoder.start();
	}

	public void StopDecoder()
	{
		if (mDecoder != null) {
			mDecoder.interrupt();
			mDecoder = null;
		}
	}
}
