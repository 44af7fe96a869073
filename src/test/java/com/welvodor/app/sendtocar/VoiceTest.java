/*
 * Drives the app's speech screens under Robolectric: each test builds a screen, takes the shadow
 * of the latest SpeechRecognizer, feeds it results with say, and checks what reached the plug-in
 * through Host.plugin.played and Host.heard. setUp runs the splash first, so every test starts
 * from the state its first step leaves. The tests cover the remote voice screen, the voice panel
 * of the main screen, voice input on the search screen, and voice controls built in code. The
 * helpers at the bottom pump the main looper, either until a condition holds or for a fixed span
 * of clock time.
 */
package com.welvodor.app.sendtocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.tmap.ResultInfo;
import com.welvodor.app.sendtocar.layout.common.Search_Voice_control;
import com.welvodor.app.sendtocar.layout.common.Voice_control;
import com.welvodor.app.sendtocar.remote.Mando_remote_voice_activity;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// the splash's first step puts the command table on external storage
		Activity splash = Robolectric.buildActivity(Mando_splash.class).setup().get();
		// The progress background turning visible is taken as the sign that the splash's first
		// step is done; waitFor fails the setup if that takes over 60 seconds.
		waitFor(() -> splash.findViewById(R.id.progressBg).getVisibility() == View.VISIBLE);
	}

	@Test
	public void remoteVoiceScreenSendsVolumeUpSaidEitherWay() throws Exception {
		Activity voice = Robolectric.buildActivity(Mando_remote_voice_activity.class).setup().get();
		// Setting up the screen created a recognizer, and its shadow is where speech events are
		// injected.
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		recognizer.triggerOnReadyForSpeech(new Bundle());
		assertEquals("지금 발성하세요.", text(voice, R.id.infoMsg));
		// An RMS value of 6 is expected to light level 3 on both the left and the right meter.
		recognizer.triggerOnRmsChanged(6);
		assertEquals(R.drawable.voice_rec_status_left_3, shadowOf(voice.findViewById(R.id.imgLeftLevel).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.voice_rec_status_right_3, shadowOf(voice.findViewById(R.id.imgRightLevel).getBackground()).getCreatedFromResId());

		say(recognizer, "볼륨 올려");
		assertSent(1, "74B1");
		// The button is lifted again before the second wording, so that wording arrives as a new
		// recognition; the same shadow recognizer carries it, and the expected count rises to 2.
		release(voice.findViewById(R.id.btnVoiceRecog));
		say(recognizer, "볼륨 올려줘");
		assertSent(2, "74B1");
	}

	@Test
	public void mainPanelSendsVolumeUp() throws Exception {
		Activity main = mainPanelListening();
		say(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()), "볼륨 올려");
		assertSent(1, "74B1");
		// Besides sending, the main panel shows the phrase it heard in its info text.
		assertEquals("볼륨 올려", text(main, R.id.infoMsg));
	}

	@Test
	public void unknownPhraseShowsNoResultAndSendsNothing() throws Exception {
		Activity main = mainPanelListening();
		say(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()), "오늘 날씨 어때");
		// The no-result text can appear only after work outside the main looper, hence polling
		// rather than a single read.
		waitFor(() -> "결과가 없습니다. 다시시도해 주세요.".equals(text(main, R.id.infoMsg)));
		// Nothing was played at all, so an unknown phrase sends no code.
		assertTrue(Host.plugin.played.isEmpty());
	}

	@Test
	public void phraseSpokenOnSearchRunsThatSearch() throws Exception {
		Activity search = Robolectric.buildActivity(Mando_Search_Main.class).setup().get();
		// The fix is given and posted work is run before the voice button is pressed.
		Host.gpsFix(37.5665, 126.9780);
		shadowOf(Looper.getMainLooper()).idle();
		search.findViewById(R.id.btnVoiceRecog).performClick();
		say(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()), "경복궁");
		ListView list = search.findViewById(R.id.searchList);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The spoken phrase is both searched and written into the search box, and the voice layout
		// is hidden once results arrive.
		assertEquals("경복궁", ((ResultInfo) list.getAdapter().getItem(0)).GetFeatureName());
		assertEquals("경복궁", text(search, R.id.searchText));
		assertEquals(View.GONE, search.findViewById(R.id.voiceLayout).getVisibility());
	}

	@Test
	public void voiceControlsMadeInCodeListenWhenTappedAndTearDown() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// Each control is built both by its one-argument constructor and by the three-argument one
		// with null and 0, so both construction paths must wire up the button and the recognizer.
		for (Function<Activity, View> make : Arrays.<Function<Activity, View>>asList(Voice_control::new, a -> new Voice_control(a, null, 0),
				Search_Voice_control::new, a -> new Search_Voice_control(a, null, 0))) {
			View control = make.apply(screen);
			release(control.findViewById(R.id.btnVoiceRecog));
			// The recognizer is read after the release, so the shadow belongs to the recognizer
			// this control just created and not to an earlier one.
			ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
			recognizer.triggerOnRmsChanged(6); // a level is shown only while listening
			assertEquals(R.drawable.voice_rec_status_left_3, shadowOf(control.findViewById(R.id.imgLeftLevel).getBackground()).getCreatedFromResId());
			if (control instanceof Voice_control)
				((Voice_control) control).Destroy();
			else
				((Search_Voice_control) control).Destroy();
			// Destroy must release the control's recognizer.
			assertTrue(recognizer.isDestroyed());
		}
	}

	/**
	 * Opens the main screen, reveals its voice panel with the scroll button, and starts listening
	 * by lifting the panel's voice button; callers then take the latest recognizer.
	 */
	private static Activity mainPanelListening() {
		Mando_main main = Robolectric.buildActivity(Mando_main.class).setup().get();
		main.findViewById(R.id.btnScroll).performClick();
		release(main.voiceLayout.findViewById(R.id.btnVoiceRecog));
		return main;
	}

	/** The voice button acts when the finger is lifted. */
	private static void release(View button) {
		// Both events share down time 0 and the same point, so they form one tap 50 ms long.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static void say(ShadowSpeechRecognizer recognizer, String phrase) {
		Bundle results = new Bundle();
		// The phrase is the only entry in RESULTS_RECOGNITION, so whichever candidate the screen
		// reads is this one.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
		recognizer.triggerOnResults(results);
	}

	/** The count-th sound reaches the plug-in as the code; then the sound is let finish. */
	private static void assertSent(int count, String heard) throws Exception {
		// Waits until at least count sounds were played, then requires exactly count, so a phrase
		// that sent twice fails.
		waitFor(() -> Host.plugin.played.size() >= count);
		assertEquals(count, Host.plugin.played.size());
		assertEquals(heard, Host.heard());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 60 seconds: each round runs the main looper's pending tasks and sleeps
		// 20 ms of real time so work outside the looper can finish too; the final assert fails the
		// test if the condition never held.
		for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}
}
