/*
 * Exercises the remote-control screen Mando_remote_main and the popups and screens it opens. Each
 * test starts the screen with start, which keeps the ActivityController in remote for the helpers
 * and for tearDown. The helpers find a page among the ViewPager's children by its class, press,
 * hold or drag its controls, and idle the main looper so the sound can finish. They then read what
 * Host recorded as played and heard. A screen that a button starts is read back as an intent and,
 * where the flow goes on, built from that intent, with its result returned through receiveResult.
 * Static flags that tests can leave changed are reset after each test.
 */
package com.welvodor.app.sendtocar.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodor.app.sendtocar.Host;
import com.welvodor.app.sendtocar.Mando_Notice_Activity;
import com.welvodor.app.sendtocar.Mando_Registration_Activity;
import com.welvodor.app.sendtocar.Mando_main;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.layout.common.Popup_Option_Menu;
import com.welvodor.app.sendtocar.remote.layout.Mando_remote_audio_layout;
import com.welvodor.app.sendtocar.remote.layout.Mando_remote_dmb_layout;
import com.welvodor.app.sendtocar.remote.layout.Mando_remote_map_layout;
import com.welvodor.app.sendtocar.remote.layout.Mando_remote_system_layout;
import com.welvodor.app.sendtocar.remote.layout.Mando_remote_video_layout;
import com.welvodor.app.sendtocar.remote.popup.Popup_Direct_Channel;
import com.welvodor.app.sendtocar.remote.popup.Popup_Direct_Menu;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.service.aidl.IMandoService;
import com.welvodor.app.service.aidl.IMandoServiceCallback;
import com.welvodor.mandoservice.MandoServiceStandIn;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

	/**
	 * The screen under test; start replaces it, and tests that restart the screen destroy the old
	 * one first.
	 */
	private ActivityController<Mando_remote_main> remote;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Mando_remote_system_layout.mAppSettingMode = false; // statics as found
		Popup_Direct_Channel.tabFlag = false;
		// A test may already have destroyed the screen itself, so it is destroyed here only while
		// still alive.
		if (remote != null && !remote.get().isDestroyed())
			remote.destroy();
	}

	@Test
	public void pagesFollowTheBottomMenuAndSwipeAndTheTitleFollowsThePage() {
		Activity a = start(0);
		String[] titles = { "System", "MAP", "DMB", "Video", "Audio" };
		int[] menus = { R.id.btnSystemMenu, R.id.btnMapMenu, R.id.btnDMBMenu, R.id.btnVideoMenu, R.id.btnAudioMenu };
		for (int i = 0; i < 5; i++) {
			a.findViewById(menus[i]).performClick();
			// Menu i selects page 4 - i: System is page 4 and Audio is page 0, so the pager's
			// order runs opposite to the menu order.
			assertEquals(4 - i, pager().getCurrentItem());
			assertEquals(titles[i], title());
		}
		// From the Audio page, 0, a leftward swipe moves to page 1, and the title and bottom menu
		// follow the page, not only menu clicks.
		swipe();
		assertEquals(1, pager().getCurrentItem());
		assertEquals("Video", title());
		assertTrue(a.findViewById(R.id.btnVideoMenu).isSelected());
		assertFalse(a.findViewById(R.id.btnAudioMenu).isSelected());
		Mando_remote_main.controlSlide = true; // a bar or switch is held: the pager leaves the drag alone
		swipe();
		Mando_remote_main.controlSlide = false;
		assertEquals(1, pager().getCurrentItem());
		// The search button leaves the remote for the search screen.
		a.findViewById(R.id.btnSearch).performClick();
		assertStarted(Mando_Search_Main.class);
	}

	@Test
	public void audioPageButtonsSendTheirCodes() {
		start(0);
		// With no button pairs this only clicks the Video menu; the page type is never used, so it
		// can be null.
		pageSends(R.id.btnVideoMenu, null);
		// The voice button opens the voice screen and the home button returns to the main screen;
		// neither one sends a code.
		pageSends(R.id.btnAudioMenu, Mando_remote_audio_layout.class, R.id.btnPower, "58", R.id.btnMute, "03", R.id.btnMode, "76",
				R.id.btnPlay, "18", R.id.btnPrev, "52", R.id.btnNext, "53", R.id.btnPlayMode, "54",
				R.id.VoiceLayout, Mando_remote_voice_activity.class, R.id.btnHome, Mando_main.class);
	}

	@Test
	public void videoPageButtonsSendTheirCodes() {
		start(0);
		pageSends(R.id.btnVideoMenu, Mando_remote_video_layout.class, R.id.btnPower, "68", R.id.btnMute, "03", R.id.btnMode, "76",
				R.id.btnPlay, "18", R.id.btnPrev, "62", R.id.btnNext, "63",
				R.id.VoiceLayout, Mando_remote_voice_activity.class, R.id.btnHome, Mando_main.class);
	}

	@Test
	public void dmbPageButtonsSendTheirCodes() {
		start(0);
		// The direct-channel button opens its popup on the first press; pressed again right after,
		// it neither sends nor starts anything.
		pageSends(R.id.btnDMBMenu, Mando_remote_dmb_layout.class, R.id.btnPower, "28", R.id.btnMute, "03", R.id.btnMode, "76",
				R.id.btnChannelUp, "23", R.id.btnChannelDown, "24", R.id.btnScanCH, "22",
				R.id.btnDirectCH, Popup_Direct_Channel.class, R.id.btnDirectCH, null,
				R.id.VoiceLayout, Mando_remote_voice_activity.class, R.id.btnHome, Mando_main.class);
	}

	@Test
	public void mapPageButtonsSendTheirCodes() {
		start(0);
		// On the map page the home button sends a code, and the main screen is reached through
		// btnHomeMenu instead.
		pageSends(R.id.btnMapMenu, Mando_remote_map_layout.class, R.id.btnPower, "44", R.id.btnZoomOut, "33", R.id.btnZoomIn, "32",
				R.id.btnHome, "38", R.id.btnCompany, "37", R.id.btnCancel, "35", R.id.btnPoint, "34", R.id.ModeLayout, "36",
				R.id.VoiceLayout, Mando_remote_voice_activity.class, R.id.btnHomeMenu, Mando_main.class);
	}

	@Test
	public void systemPageButtonsAndBarsSendTheirCodes() {
		start(0);
		// After btnAppSetting the mute button opens the terms screen instead of sending, and the
		// news and register buttons open their screens; a second btnAppSetting brings mute back to
		// sending 03.
		pageSends(R.id.btnSystemMenu, Mando_remote_system_layout.class, R.id.btnMonitorOn, "72", R.id.btnMonitorOff, "73",
				R.id.btnFMTOn, "70", R.id.btnFMTOff, "71", R.id.btnMute, "03",
				R.id.btnAppSetting, null, R.id.btnMute, Mando_remote_law_info.class, R.id.btnNews, Mando_Notice_Activity.class,
				R.id.btnRegister, Mando_Registration_Activity.class, R.id.btnAppSetting, null, R.id.btnMute, "03",
				R.id.VoiceLayout, Mando_remote_voice_activity.class, R.id.btnHome, Mando_main.class);
		View page = page(Mando_remote_system_layout.class);
		// The thumb starts in the middle: moving to 0.97 of the width is 0.47 of it to the right
		// and gives 74B3, 0.03 on the brightness bar is just as far to the left and gives 75BA3,
		// and 0.6 is only 0.1 to the right and sends nothing.
		assertEquals("74B3", drag(page.findViewById(R.id.seekBarVolume), 0.97f));
		assertEquals("75BA3", drag(page.findViewById(R.id.seekBarBright), 0.03f));
		assertNull(drag(page.findViewById(R.id.seekBarVolume), 0.6f)); // step 0: nothing sent
	}

	@Test
	public void volumeHoldSendsCountAndQuickTapSendsOne() {
		start(0);
		// Each row holds the menu button, the page class, and the ids of that page's up and down
		// buttons; the DMB page names them differently.
		Object[][] pages = { { R.id.btnAudioMenu, Mando_remote_audio_layout.class, R.id.btnUp, R.id.btnDown },
				{ R.id.btnVideoMenu, Mando_remote_video_layout.class, R.id.btnUp, R.id.btnDown },
				{ R.id.btnDMBMenu, Mando_remote_dmb_layout.class, R.id.btnVolumeUp, R.id.btnVolumeDown } };
		for (Object[] p : pages) {
			remote.get().findViewById((Integer) p[0]).performClick();
			View page = page((Class<?>) p[1]), up = page.findViewById((Integer) p[2]), down = page.findViewById((Integer) p[3]);
			// 2200 ms at one step per 500 ms makes 4 whole steps, and the code ends in 4.
			assertEquals("74B4", hold(up, 2200)); // a step each 500 ms
			assertEquals("74BA4", hold(down, 2200));
			// 6000 ms would make 12 steps, but the code ends in 5.
			assertEquals("74B5", hold(up, 6000)); // at most 5
			// A 100 ms tap ends before the first 500 ms step, yet it still sends one step.
			assertEquals("74B1", hold(up, 100));
			// The message names the page class, so a failure shows which page's quick tap broke.
			assertEquals(p[1] + " quick tap down", "74BA1", hold(down, 100));
		}
	}

	@Test
	public void aFailedPlayLetsTheNextCodeGoOut() {
		// the plug-in's process has died: each play fails
		AtomicInteger plays = new AtomicInteger();
		// Binding to the service action now yields a binder whose startPlay counts the call and
		// throws DeadObjectException, as if the service's process were gone; the callback methods
		// do nothing.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.welvodor.app.service.aidl.IMandoService"), MandoServiceStandIn.COMPONENT, new IMandoService.Stub() {
					public void startPlay(byte[] pcm, boolean audible) throws RemoteException {
						plays.incrementAndGet();
						throw new DeadObjectException();
					}

					public void registerCallback(IMandoServiceCallback callback) {
					}

					public void unregisterCallback(IMandoServiceCallback callback) {
					}
				});
		start(0);
		send(page(Mando_remote_audio_layout.class).findViewById(R.id.btnPower));
		send(page(Mando_remote_audio_layout.class).findViewById(R.id.btnMute));
		// Both presses reached startPlay, so the first failure did not stop the second code from
		// being played.
		assertEquals(2, plays.get());
	}

	@Test
	public void directChannelSendsChannelAndRemembersRegion() {
		start(0);
		remote.get().findViewById(R.id.btnDMBMenu).performClick();
		ActivityController<Popup_Direct_Channel> popup = openDirectChannel();
		// The popup opens on region dist2 when none has been picked.
		assertTrue(popup.get().findViewById(R.id.dist2).isSelected());
		popup.get().findViewById(R.id.dist5).performClick();
		assertFalse(popup.get().findViewById(R.id.dist2).isSelected());
		// Row 3 is an adapter position, which row turns into a child index.
		assertEquals("26B27", send(row(popup.get(), 3).findViewById(R.id.itemLayout)));
		// Cancel finishes the popup; it is destroyed so the next open builds a new one that has to
		// read the region back.
		popup.get().findViewById(R.id.titleCancel).performClick();
		assertTrue(popup.get().isFinishing());
		popup.destroy();
		popup = openDirectChannel();
		// The region picked before is remembered across popups, and row 3 of that region's list
		// shows its channel name.
		assertTrue(popup.get().findViewById(R.id.dist5).isSelected());
		assertEquals("myMBC TV", ((TextView) row(popup.get(), 3).findViewById(R.id.itemView)).getText().toString());
		popup.destroy();
	}

	@Test
	public void optionMenuOpensTheSystemOrTheAppSettingPage() {
		// titleCancel comes last because its branch breaks out of the loop and leaves the screen
		// for tearDown.
		for (int menu : new int[] { R.id.btnDirectAppSetting, R.id.btnDirectSystem, R.id.titleCancel }) {
			Activity a = start(0);
			// Opening the options panel with a menu key event makes the screen start
			// Popup_Option_Menu.
			a.getWindow().openPanel(android.view.Window.FEATURE_OPTIONS_PANEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			Intent asked = assertStarted(Popup_Option_Menu.class);
			Activity option = Robolectric.buildActivity(Popup_Option_Menu.class, asked).setup().get();
			option.findViewById(menu).performClick();
			assertTrue(option.isFinishing());
			// The popup's result code and intent are handed back to the remote as the answer to
			// the request that started it.
			shadowOf(a).receiveResult(asked, shadowOf(option).getResultCode(), shadowOf(option).getResultIntent());
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (menu == R.id.titleCancel) {
				assertNull(next);
				assertFalse(a.isFinishing());
				break;
			}
			// For both real picks the remote finishes, and the intent it started is used to build
			// a new remote.
			assertTrue(a.isFinishing());
			remote.destroy();
			remote = Robolectric.buildActivity(Mando_remote_main.class, next).setup();
			// Either pick lands on the System page; only the app-setting pick shows
			// AppSettingLayout and relabels the mute button.
			assertEquals(4, pager().getCurrentItem());
			assertEquals("System", title());
			boolean appSetting = menu == R.id.btnDirectAppSetting;
			assertEquals(appSetting, remote.get().findViewById(R.id.AppSettingLayout).getVisibility() == View.VISIBLE);
			assertEquals(appSetting ? "약관보기" : "음소거", ((TextView) remote.get().findViewById(R.id.txtMute)).getText().toString());
			remote.destroy();
		}
	}

	@Test
	public void soundModeAndShakeSettingsAreStoredAndShownOnTheNextStart() {
		// Started with startOption 2, the screen shows the sound-mode and shake switches off and
		// shake level 2 chosen.
		Activity a = start(2);
		assertFalse(a.findViewById(R.id.slideSoundMode).isSelected());
		assertFalse(a.findViewById(R.id.slideShakeUse).isSelected());
		assertTrue(a.findViewById(R.id.shakeLv2).isSelected());
		a.findViewById(R.id.slideSoundMode).performClick();
		a.findViewById(R.id.slideShakeUse).performClick();
		a.findViewById(R.id.shakeLv3).performClick();
		// The screen is destroyed and started again, so the selected states below can only come
		// from stored settings.
		remote.destroy();
		a = start(2);
		assertTrue(a.findViewById(R.id.slideSoundMode).isSelected());
		assertTrue(a.findViewById(R.id.slideShakeUse).isSelected());
		assertTrue(a.findViewById(R.id.shakeLv3).isSelected());
		assertFalse(a.findViewById(R.id.shakeLv2).isSelected());
		// With sound mode switched on, a code sent from the app-setting page is played with
		// audible false.
		a.findViewById(R.id.btnAppSetting).performClick();
		send(a.findViewById(R.id.btnMonitorOn));
		assertFalse("silent mode sends inaudibly", lastAudible());
	}

	@Test
	public void startScreenIsPickedThroughTheDirectMenuPopupAndShownOnTheNextStart() {
		Activity a = start(2);
		View slide = a.findViewById(R.id.slideAppMenu);
		assertFalse(slide.isSelected());
		// Pick 0 means closing the popup with back; the other round picks btnDirectSearch.
		for (int pick : new int[] { 0, R.id.btnDirectSearch }) {
			slide.performClick();
			Intent asked = assertStarted(Popup_Direct_Menu.class);
			ActivityController<Popup_Direct_Menu> popup = Robolectric.buildActivity(Popup_Direct_Menu.class, asked).setup();
			if (pick == 0)
				popup.get().onBackPressed(); // closed without a pick: the switch goes back off
			else
				popup.get().findViewById(pick).performClick();
			assertTrue(popup.get().isFinishing());
			// Only the result code goes back, with no data intent.
			shadowOf(a).receiveResult(asked, shadowOf(popup.get()).getResultCode(), null);
			popup.destroy();
			// Back leaves 0 stored, while btnDirectSearch stores 2.
			assertEquals(pick == 0 ? 0 : 2, Mando_remote_main.g_DBManager.GetDirectMenu());
		}
		remote.destroy();
		a = start(2);
		slide = a.findViewById(R.id.slideAppMenu);
		assertTrue(slide.isSelected());
		slide.performClick(); // off stores 0 at once
		assertEquals(0, Mando_remote_main.g_DBManager.GetDirectMenu());
		// Turning the switch off starts no popup.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void termsTabsSwitchTheText() {
		Activity a = Robolectric.buildActivity(Mando_remote_law_info.class).setup().get();
		int[] tabs = { R.id.btnLaw1, R.id.btnLaw2, R.id.btnLaw3 }, texts = { R.id.txtLaw1, R.id.txtLaw2, R.id.txtLaw3 };
		// The tabs are shown in the order 0, 2, 1, 0, so each change starts from a different tab,
		// including a return to the first.
		for (int shown : new int[] { 0, 2, 1, 0 }) {
			a.findViewById(tabs[shown]).performClick();
			for (int i = 0; i < 3; i++) {
				// Only the pressed tab is selected and only its text is visible; the other texts
				// are gone.
				assertEquals(i == shown, a.findViewById(tabs[i]).isSelected());
				assertEquals(i == shown ? View.VISIBLE : View.GONE, a.findViewById(texts[i]).getVisibility());
			}
		}
		a.findViewById(R.id.btnBack).performClick();
		assertTrue(a.isFinishing());
	}

	private Activity start(int startOption) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mando_remote_main.class);
		// startOption 0 adds no extra, so the screen gets an intent like a plain start.
		if (startOption != 0)
			intent.putExtra("startOption", startOption);
		remote = Robolectric.buildActivity(Mando_remote_main.class, intent).setup();
		// 100 ms of clock time lets work posted during startup run before the test touches the
		// screen.
		idle(Duration.ofMillis(100));
		return remote.get();
	}

	private static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	private com.welvodor.app.sendtocar.layout.common.CustomViewPager pager() {
		return remote.get().findViewById(R.id.view_pager);
	}

	private String title() {
		return ((TextView) remote.get().findViewById(R.id.titleText)).getText().toString();
	}

	private View page(Class<?> type) {
		// Pages are matched by class among the pager's current children, so a page must exist as a
		// child to be found; otherwise an AssertionError names the class.
		for (int i = 0; i < pager().getChildCount(); i++)
			if (type.isInstance(pager().getChildAt(i)))
				return pager().getChildAt(i);
		throw new AssertionError("no page " + type);
	}

	private static boolean lastAudible() {
		// Reads the last played entry, so it throws when nothing was played; callers use it only
		// after a play.
		return Host.plugin.played.get(Host.plugin.played.size() - 1).audible;
	}

	private static Intent assertStarted(Class<?> screen) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A missing start compares null with the class name and fails; reading the intent also
		// takes it off Robolectric's queue of started activities.
		assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	/** Clicks; what the car heard (null: nothing sent), once the sound is over. */
	private static String send(View v) {
		int before = Host.plugin.played.size();
		v.performClick();
		// Five seconds of looper clock let the sound finish before the next press, and a count
		// that did not grow means nothing was sent.
		idle(Duration.ofSeconds(5));
		return Host.plugin.played.size() == before ? null : Host.heard();
	}

	/** Opens the page by its menu button, then presses each button: the code it sends, the screen it opens, or null. */
	private void pageSends(int menu, Class<?> type, Object... buttonsAndWants) {
		remote.get().findViewById(menu).performClick();
		for (int i = 0; i < buttonsAndWants.length; i += 2) {
			Object want = buttonsAndWants[i + 1];
			String heard = send(page(type).findViewById((Integer) buttonsAndWants[i]));
			// The next started screen is read after every press, so each button's start is checked
			// on its own and none is left over for the next button.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The button number in the message counts pairs from 0.
			assertEquals("button " + i / 2, want instanceof String ? want : null, heard);
			// Every code sent from these pages must be played audibly in the default sound mode.
			assertTrue(heard == null || lastAudible());
			assertEquals("button " + i / 2, want instanceof Class ? ((Class<?>) want).getName() : null,
					next == null ? null : next.getComponent().getClassName());
		}
	}

	private static MotionEvent touch(long down, int action, float x, float y) {
		// The down time stays fixed for a gesture while the event time follows the clock, which
		// idle advances.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** Holds the button for the time (ACTION_DOWN, clock, ACTION_UP); what the car heard. */
	private static String hold(View button, long millis) {
		// Down and up share one down time, and the hold is the clock time idled between them.
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 1, 1));
		idle(Duration.ofMillis(millis));
		// Counting starts just before the lift, so exactly one sound must follow the release.
		int before = Host.plugin.played.size();
		button.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 1, 1));
		idle(Duration.ofSeconds(5));
		assertEquals(before + 1, Host.plugin.played.size());
		return Host.heard();
	}

	/** Drags the thumb from the middle to the part of the bar's width; what the car heard (null: nothing). */
	private static String drag(View bar, float to) {
		int before = Host.plugin.played.size();
		long down = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f, w = bar.getWidth();
		bar.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, w / 2, y));
		// The first move goes halfway to the target, so the bar sees a drag in steps rather than a
		// jump: for to = 0.97 on a width w, the moves land at 0.735w and then 0.97w.
		bar.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, (w / 2 + w * to) / 2, y));
		bar.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, w * to, y));
		bar.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, w * to, y));
		// After the lift the bar must have cleared the shared controlSlide flag, or the pager
		// would keep leaving swipes alone.
		assertFalse(Mando_remote_main.controlSlide);
		idle(Duration.ofSeconds(5));
		return Host.plugin.played.size() == before ? null : Host.heard();
	}

	/** A finger dragged leftwards over 5/8 of the pager. */
	private void swipe() {
		ViewGroup p = pager();
		long down = SystemClock.uptimeMillis();
		float w = p.getWidth(), y = p.getHeight() / 2f;
		// Ten moves of 1/16 of the width, 10 ms apart, carry the finger from 0.8w to 0.175w, which
		// is where it lifts.
		p.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, w * 0.8f, y));
		for (int i = 1; i <= 10; i++) {
			idle(Duration.ofMillis(10));
			p.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, w * (0.8f - i / 16f), y));
		}
		p.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, w * 0.175f, y));
		// One second of clock lets the page settle after the fling.
		idle(Duration.ofSeconds(1));
	}

	private ActivityController<Popup_Direct_Channel> openDirectChannel() {
		// Presses the DMB page's direct-channel button through send, which also idles, then builds
		// the popup from the intent that press started.
		send(page(Mando_remote_dmb_layout.class).findViewById(R.id.btnDirectCH));
		ActivityController<Popup_Direct_Channel> popup = Robolectric.buildActivity(Popup_Direct_Channel.class, assertStarted(Popup_Direct_Channel.class)).setup();
		idle(Duration.ofMillis(100));
		return popup;
	}

	private static View row(Activity popup, int row) {
		ListView list = popup.findViewById(R.id.channelListView);
		idle(Duration.ofMillis(100));
		// getChildAt takes an index among the views on screen, so the adapter position is offset
		// by the first visible one; the idle lets the list lay out first.
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}
}
