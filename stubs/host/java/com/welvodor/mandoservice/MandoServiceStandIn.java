package com.welvodor.mandoservice;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.welvodor.app.service.aidl.IMandoService;
import com.welvodor.app.service.aidl.IMandoServiceCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the plug-in app com.welvodor.mandoservice's player service (IMandoService): it plays
 * nothing, keeps what it was asked to play, and tells every registered callback state 1 when a sound
 * starts and 0 once the sound's time (16-bit samples at 48000 Hz) has passed on the main looper.
 */
public class MandoServiceStandIn extends IMandoService.Stub {

	/** The component the host binds for Intent("com.welvodor.app.service.aidl.IMandoService"). */
	public static final ComponentName COMPONENT = new ComponentName("com.welvodor.mandoservice", "com.welvodor.mandoservice.MandoService");

	/** One startPlay: the PCM (16-bit little-endian) and whether it was to be audible. */
	public static class Sound {
		public final byte[] pcm;
		public final boolean audible;

		Sound(byte[] pcm, boolean audible) {
			this.pcm = pcm;
			this.audible = audible;
		}
	}

	public final List<Sound> played = new CopyOnWriteArrayList<>();
	private final List<IMandoServiceCallback> callbacks = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void startPlay(byte[] pcmBuff, boolean isAudible) {
		played.add(new Sound(pcmBuff, isAudible));
		state(1);
		handler.postDelayed(() -> state(0), pcmBuff.length / 2 * 1000L / 48000);
	}

	@Override
	public void registerCallback(IMandoServiceCallback callback) {
		callbacks.add(callback);
	}

	@Override
	public void unregisterCallback(IMandoServiceCallback callback) {
		callbacks.remove(callback);
	}

	private void state(int state) {
		for (IMandoServiceCallback callback : callbacks) {
			try {
				callback.AudioPlayStateCallback(state);
			} catch (RemoteException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
