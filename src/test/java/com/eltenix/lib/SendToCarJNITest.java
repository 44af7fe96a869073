package com.eltenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric like every test: the native library is loaded by one class loader in the JVM. */
@RunWith(RobolectricTestRunner.class)
public class SendToCarJNITest
{
	private final SendToCarJNI mJNI = new SendToCarJNI();
	private final Random mRandom = new Random(7);

	/** two messages after a leading silence, scaled to 70 % with noise, fed in chunks of 1..300 samples */
	private List<String> roundTrip(int preset, String first, String second)
	{
		mJNI.EncSetMode(preset);
		short[] a = mJNI.EncEncode(first), b = mJNI.EncEncode(second);
		short[] s = new short[12345 + a.length + b.length];
		System.arraycopy(a, 0, s, 12345, a.length);
		System.arraycopy(b, 0, s, 12345 + a.length, b.length);
		for (int i = 0; i < s.length; i++)
			s[i] = (short)(s[i] * 70 / 100 + mRandom.nextGaussian() * 2000);

		List<String> got = new ArrayList<String>();
		mJNI.DecInit();
		for (int i = 0; i < s.length; ) {
			int n = Math.min(1 + mRandom.nextInt(300), s.length - i);
			if (mJNI.DecDecode(Arrays.copyOfRange(s, i, i + n)) != 0)
				got.add(mJNI.DecGetResult());
			i += n;
		}
		return got;
	}

	@Test
	public void highPresetRoundTrip()
	{
		assertEquals(Arrays.asList("01B13512345B45712345", "58"), roundTrip(SendToCarJNI.HIGH_FREQ_PRESET, "01B13512345B45712345", "58"));
	}

	@Test
	public void lowPresetRoundTrip()
	{
		assertEquals(Arrays.asList("74BA3", "A1B1C1D1E1F1"), roundTrip(SendToCarJNI.LOW_FREQ_PRESET, "74BA3", "A1B1C1D1E1F1"));
	}

	@Test
	public void allSymbolsAndSensibleLength()
	{
		String all = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		assertEquals(Arrays.asList(all, "7"), roundTrip(SendToCarJNI.LOW_FREQ_PRESET, all, "7"));
		mJNI.EncSetMode(SendToCarJNI.HIGH_FREQ_PRESET);
		int n = mJNI.EncEncode("58").length;
		assertTrue(n >= 24000 && n <= 96000);
	}
}
