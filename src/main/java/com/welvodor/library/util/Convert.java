package com.welvodor.library.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Convert {

	/** 16 bit PCM -> little-endian 바이트 (플러그인이 재생하는 순서) */
	public static byte[] shortArrayToByteArray(short[] buff) {
		ByteBuffer bytes = ByteBuffer.allocate(buff.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(buff);
		return bytes.array();
	}
}
