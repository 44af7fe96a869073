/*
 * Binds native functions from the SendToCar library that encode a string into a short array under
 * one of two presets, and decode short buffers back into a result string.
 */
package com.eltenix.lib;

public class SendToCarJNI
{
	static {
		System.loadLibrary("SendToCar");
	}

	public final static int HIGH_FREQ_PRESET = 0;
	public final static int LOW_FREQ_PRESET = 1;

	public native void EncSetMode(int a_nPreset);
	public native void EncInitProtocol(String strCode, String DataType);
	public native short[] EncEncode(String strSrc);
	public native void DecInit();
	public native int DecDecode(short[] buff);
	public native String DecGetResult();
	
}
