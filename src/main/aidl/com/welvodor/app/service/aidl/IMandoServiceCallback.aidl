package com.welvodor.app.service.aidl;

/** Play state (1 playing, anything else stopped) and recorded audio, from the plug-in app. */
oneway interface IMandoServiceCallback {
	void AudioPlayStateCallback(int nState);
	void AudioRecordBufferCallback(in byte[] pcmBuff);
}
