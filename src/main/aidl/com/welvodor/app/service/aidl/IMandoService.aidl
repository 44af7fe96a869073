package com.welvodor.app.service.aidl;

import com.welvodor.app.service.aidl.IMandoServiceCallback;

/** The plug-in app's player: plays 16-bit PCM at 48000 Hz and reports its state to the callbacks. */
interface IMandoService {
	void startPlay(in byte[] pcmBuff, boolean isAudible);
	void registerCallback(IMandoServiceCallback callback);
	void unregisterCallback(IMandoServiceCallback callback);
}
