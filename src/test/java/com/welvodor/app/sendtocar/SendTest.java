/*
 * Each test starts a real screen, clicks a real button and checks the code the car decodes from
 * the last sound the plug-in was asked to play. press() checks that exactly one sound is queued
 * per click, then lets five seconds of clock pass. find() locates layouts by class in the view
 * tree.
 */
package com.welvodor.app.sendtocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.skplanet.tmap.ResultInfo;
import com.welvodor.app.sendtocar.remote.Mando_remote_main;
import com.welvodor.app.sendtocar.remote.layout.Mando_remote_audio_layout;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.sendtocar.utils.SendToCarDB;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A code sent by a real button reaches the plug-in as sound that the car decodes to the mapped code. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	private static <T extends Activity> T start(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		// Runs what startup posted to the main looper before the screen is used.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Presses the button, returns what the car heard and lets the sound end. */
	private static String press(View button) {
		// Counts the sounds before the click so that exactly one new one can be required.
		int before = Host.plugin.played.size();
		assertTrue(button.performClick());
		assertEquals(before + 1, Host.plugin.played.size());
		String heard = Host.heard();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return heard;
	}

	/**
	 * Depth-first search from view that returns the first view of the given type, or null. A leaf
	 * of another type ends its branch.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void remotePowerButtonSends58() {
		Activity remote = start(Mando_remote_main.class);
		// The audio panel is found by class, then its power button by ID within it.
		View audio = find(remote.getWindow().getDecorView(), Mando_remote_audio_layout.class);
		assertEquals("58", press(audio.findViewById(R.id.btnPower)));
	}

	@Test
	public void searchSendsTheLastPOIAsBesselDms() {
		ResultInfo poi = new ResultInfo();
		poi.SetFeatureName("Seoul City Hall");
		poi.SetAddress("110 Sejong-daero, Jung-gu, Seoul");
		poi.SetLatitude(37.5663);
		poi.SetLongitude(126.9779);
		// The POI is stored and the database closed before the search screen starts, so the screen
		// can load it as its last place.
		SendToCarDB db = new SendToCarDB(RuntimeEnvironment.getApplication());
		db.SetLastPOI(poi);
		db.Close();

		Activity search = start(Mando_Search_Main.class);
		// The whole code must match: 01B, then two decimal numbers separated by B.
		Matcher code = Pattern.compile("01B(\\d+)B(\\d+)").matcher(press(search.findViewById(R.id.sendLayout)));
		assertTrue(code.matches());
		// Bessel lies within a few arc-seconds of WGS84 here: Y is the latitude, X the longitude, in 0.01"
		assertEquals(37.5663 * 360000, Long.parseLong(code.group(1)), 3600);
		assertEquals(126.9779 * 360000, Long.parseLong(code.group(2)), 3600);
	}
}
