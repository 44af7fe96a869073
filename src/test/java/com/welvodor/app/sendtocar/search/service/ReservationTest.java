/*
 * Tests how a reserved place reaches the car, using Robolectric. A place is stored as the
 * reservation in SendToCarDB and sent through one of three routes: ShakeService and its popup,
 * PilotReservationService decoding a pilot sound from the microphone, or the search and reserved
 * screens. Each test builds its own services and activities and steps the main looper's clock with
 * idle. It then checks the database, the started services, the broadcasts, what Host.plugin played
 * and what Host.heard reports. setUp saves two static values that tearDown puts back, and tearDown
 * waits for the decoder thread first.
 */
package com.welvodor.app.sendtocar.search.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltenix.lib.SendToCarJNI;
import com.skplanet.tmap.ResultInfo;
import com.welvodor.app.sendtocar.Host;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.sendtocar.search.Mando_Search_Reserved;
import com.welvodor.app.sendtocar.utils.SendToCarDB;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;

/** Shake and pilot reservation: the services, the shake popup and the reservation screen. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

	private Application app;
	private SendToCarDB db;
	/**
	 * The one place every test reserves; assertCarHeardThePlace checks its latitude and longitude
	 * against what the car heard.
	 */
	private ResultInfo place = new ResultInfo();
	private Sensor accelerometer;
	private ServiceController<ShakeService> shakeService;
	private ServiceController<PilotReservationService> pilotService;
	/**
	 * A reflection handle on ShakeService's static mShowTime, plus the values found there and in
	 * Mando_Search_Reserved.g_currentInfo before the test. tearDown restores them so one test's
	 * changes to these statics do not reach the next.
	 */
	private Field showTime;
	private long foundShowTime;
	private ResultInfo foundCurrentInfo;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
		db = new SendToCarDB(app);
		place.SetFeatureName("서울역");
		place.SetAddress("서울 중구 봉래동2가 122");
		place.SetLatitude(37.5547);
		place.SetLongitude(126.9706);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// ShakeService can listen for shakes only if the shadow SensorManager has an
		// accelerometer, and shake() sends its events through this same sensor.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		// a popup's close holds shakes back on a clock that restarts with each test
		showTime = ShakeService.class.getDeclaredField("mShowTime");
		showTime.setAccessible(true);
		foundShowTime = showTime.getLong(null);
		foundCurrentInfo = Mando_Search_Reserved.g_currentInfo;
	}

	@After
	public void tearDown() throws Exception {
		stopPilot();
		// The decoder thread is joined before the audio source is cleared, so it is not still
		// reading when the source goes.
		ShadowAudioRecord.clearSource();
		Mando_Search_Reserved.g_currentInfo = foundCurrentInfo;
		showTime.setLong(null, foundShowTime);
	}

	/** The system ends the service, and its decoder thread ends. */
	private void stopPilot() throws InterruptedException {
		if (pilotService != null)
			pilotService.destroy();
		// Nulling the field lets a second call, such as tearDown after a test already stopped the
		// service, skip the destroy.
		pilotService = null;
		// Every live thread named S2CDecoder is joined for up to 30 s each; a thread still running
		// after that is left and the method returns anyway.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("S2CDecoder"))
				thread.join(30000);
	}

	/** The app's services started (the plug-in's binding aside). */
	private List<String> startedServices() {
		List<String> names = new ArrayList<>();
		// Only intents with a component count, so an implicit intent is left out; names keep the
		// start order, which the tests compare as lists.
		for (Intent intent : shadowOf(app).getAllStartedServices())
			if (intent.getComponent() != null)
				names.add(intent.getComponent().getClassName());
		return names;
	}

	private static void idle(long millis) {
		// Runs the main-looper tasks due within millis of simulated time, so idle(0) runs only
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void reserveWithShakeUse(int shakeLevel) {
		db.InsertReserved(place);
		// Rotate mode 1 turns shake use on; the service then gets one start command so it begins
		// listening.
		db.SetRotateMode(1);
		db.SetShakeLevel(shakeLevel);
		shakeService = Robolectric.buildService(ShakeService.class).create().startCommand(0, 1);
	}

	/** A shake of g times gravity; the activity it opens, or null. */
	private Intent shake(float g) {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// One event with x and y at 0 and z at g times standard gravity; for example, 2.5 g gives
		// about 24.5 m/s².
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, 0, g * SensorManager.GRAVITY_EARTH }).build());
		// getNextStartedActivity removes the intent it returns, so each call sees only the
		// activities started since the last one.
		return shadowOf(app).getNextStartedActivity();
	}

	private ActivityController<ShakePopupActivity> popup(Intent intent) {
		assertEquals(ShakePopupActivity.class.getName(), intent.getComponent().getClassName());
		// The popup is started from a service, not an activity, so it has to carry
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		ActivityController<ShakePopupActivity> popup = Robolectric.buildActivity(ShakePopupActivity.class, intent).setup();
		idle(0);
		return popup;
	}

	/** What the car heard is the reserved place as "01:<Y>:<X>" in 0.01" of the Korean datum. */
	private void assertCarHeardThePlace() {
		Matcher code = Pattern.compile("01B(\\d+)B(\\d+)").matcher(Host.heard());
		assertTrue(code.matches());
		// One degree is 360000 units of 0.01", so 37.5547 gives about 13519692 and 126.9706 about
		// 45709416; each may be off by up to 3600 units, which is 0.01 degree.
		assertEquals(37.5547 * 360000, Long.parseLong(code.group(1)), 3600);
		assertEquals(126.9706 * 360000, Long.parseLong(code.group(2)), 3600);
	}

	@Test
	public void reservingOnTheSearchScreenStartsBothServices() {
		// The search screen reserves the last POI, so one is stored before the screen is built.
		db.SetLastPOI(place);
		Activity search = Robolectric.buildActivity(Mando_Search_Main.class).setup().get();
		search.findViewById(R.id.btnReserve).performClick();

		assertEquals(place.GetAddress(), db.GetReserved().GetAddress());
		assertEquals(place.GetAddress(), text(search, R.id.reserveInfo));
		assertEquals(Arrays.asList(ShakeService.class.getName(), PilotReservationService.class.getName()), startedServices());
	}

	@Test
	public void strongShakeOpensThePopupWhoseOkSendsTheReservation() {
		reserveWithShakeUse(1);
		ActivityController<ShakePopupActivity> popup = popup(shake(2.5f));
		assertTrue(text(popup.get(), R.id.contentText).contains(place.GetAddress()));

		popup.get().findViewById(R.id.btnOK).performClick();
		// OK sends the place to the car, removes the reservation and adds the place to the sent
		// history, which SelectHistory(false) lists.
		assertCarHeardThePlace();
		assertNull(db.GetReserved());
		assertEquals(place.GetAddress(), db.SelectHistory(false).get(0).GetAddress());
		assertTrue(popup.get().isFinishing());
		popup.pause().stop().destroy();
		// The popup is destroyed first, and ShakeService must have stopped itself within the 5 s
		// the clock then advances.
		idle(5000);
		assertTrue(shadowOf(shakeService.get()).isStoppedBySelf());
	}

	@Test
	public void cancelKeepsTheReservationAndThePopupClosesItselfAfter6s() {
		reserveWithShakeUse(1);
		ActivityController<ShakePopupActivity> popup = popup(shake(2.5f));
		popup.get().findViewById(R.id.btnCancel).performClick();
		assertTrue(popup.get().isFinishing());
		popup.pause().stop().destroy();
		assertNotNull(db.GetReserved());
		assertTrue(Host.plugin.played.isEmpty());
		// Shakes are held back for a while after a popup closes, so nothing opens here.
		assertNull("held back just after a popup closed", shake(2.5f));

		idle(3000);
		// After 3 s a shake opens the popup again, so the hold-back lasts no more than 3 s.
		popup = popup(shake(2.5f));
		// The popup closes itself after 6 s: it has not closed at 5.9 s and has finished by 6.1 s.
		idle(5900);
		assertFalse(popup.get().isFinishing());
		idle(200);
		assertTrue(popup.get().isFinishing());
		popup.pause().stop().destroy();
		assertNotNull(db.GetReserved());
	}

	@Test
	public void weakerShakeOrShakeUseOffOpensNothing() {
		// The shake level and rotate mode are changed while the service runs, and each change
		// takes effect on the next shake. With shake use off, even 3.5 g opens nothing. At level
		// 2, 2.7 g is too weak; at level 1 it is enough.
		reserveWithShakeUse(2);
		db.SetRotateMode(0);
		assertNull(shake(3.5f));
		db.SetRotateMode(1);
		assertNull(shake(2.7f));
		db.SetShakeLevel(1);
		assertNotNull(shake(2.7f));
	}

	@Test
	public void pilotSoundSendsTheReservationOnceAndStops() throws Exception {
		SendToCarJNI encoder = new SendToCarJNI();
		encoder.EncSetMode(SendToCarJNI.HIGH_FREQ_PRESET);
		short[] pilot = encoder.EncEncode("A1B1C1D1E1F1");
		// heard holds the pilot, then 48000 zero samples, then the pilot again; for a pilot of p
		// samples, the second copy starts at p + 48000 and heard ends at 2p + 48000.
		short[] heard = Arrays.copyOf(pilot, pilot.length * 2 + 48000);
		System.arraycopy(pilot, 0, heard, pilot.length + 48000, pilot.length);
		AtomicInteger served = new AtomicInteger();
		// the car's part: the microphone hears its pilot twice, then silence
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Each read is filled in full, with zeros once heard runs out; served counts every
				// sample handed out across all reads.
				for (int i = 0; i < size; i++) {
					int at = served.getAndIncrement();
					data[offset + i] = at < heard.length ? heard[at] : 0;
				}
				return size;
			}
		});

		db.InsertReserved(place);
		Activity search = Robolectric.buildActivity(Mando_Search_Main.class).setup().get();
		assertEquals(Arrays.asList(PilotReservationService.class.getName()), startedServices());
		// Robolectric only records the start, so the test creates and starts the service itself.
		pilotService = Robolectric.buildService(PilotReservationService.class).create().startCommand(0, 1);
		// Waits in wall time, checking every 20 ms, until the decoder has read both pilots and
		// 48000 more zeros; it fails if that takes more than 30 s.
		for (long end = System.currentTimeMillis() + 30000; served.get() < heard.length + 48000; Thread.sleep(20))
			assertTrue("the decoder reads on", System.currentTimeMillis() < end);
		// idle(0) runs what the decoder thread posted; the pilot was heard twice, but only one
		// sound was played.
		idle(0);
		assertEquals(1, Host.plugin.played.size());
		assertNull(db.GetReserved());

		idle(5000);
		assertTrue(shadowOf(pilotService.get()).isStoppedBySelf());
		stopPilot();
		idle(0);
		// Once the service is stopped and the looper has run, the search screen hides the
		// reservation text and unselects the reserve button.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.reserveInfo).getVisibility());
		assertFalse(search.findViewById(R.id.btnReserve).isSelected());
		assertCarHeardThePlace();
	}

	@Test
	public void okBeforeThePluginConnectsKeepsTheReservation() {
		// Binding for the plug-in's action now fails, so the plug-in never connects.
		shadowOf(app).declareActionUnbindable("com.welvodor.app.service.aidl.IMandoService");
		reserveWithShakeUse(1);
		ActivityController<ShakePopupActivity> popup = popup(shake(2.5f));
		popup.get().findViewById(R.id.btnOK).performClick();
		assertNotNull(db.GetReserved());
		assertFalse(popup.get().isFinishing());
		popup.pause().stop().destroy();
	}

	@Test
	public void pilotHeardWithoutReservationOrBeforeThePluginConnectsSendsNothingAndStopsCleanly() throws Exception {
		pilotService = Robolectric.buildService(PilotReservationService.class).create().startCommand(0, 1);
		// S2CDecData is called directly, as on hearing the pilot, with no reservation stored.
		pilotService.get().S2CDecData("A1B1C1D1E1F1");
		stopPilot();

		shadowOf(app).declareActionUnbindable("com.welvodor.app.service.aidl.IMandoService");
		db.InsertReserved(place);
		pilotService = Robolectric.buildService(PilotReservationService.class).create().startCommand(0, 1);
		pilotService.get().S2CDecData("A1B1C1D1E1F1");
		assertNotNull(db.GetReserved());
		stopPilot();
		assertTrue(Host.plugin.played.isEmpty());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Even when nothing is sent, the service ends by broadcasting
		// ACTION_RESERVE_SEND_COMPLETE.
		assertEquals(PilotReservationService.ACTION_RESERVE_SEND_COMPLETE, broadcasts.get(broadcasts.size() - 1).getAction());
	}

	@Test
	public void reservedScreenRegistersAndRemovesTheReservation() {
		Mando_Search_Reserved.g_currentInfo = place;
		Activity screen = Robolectric.buildActivity(Mando_Search_Reserved.class).setup().get();
		assertEquals(place.GetAddress(), text(screen, R.id.txtNowAddress));
		// With no reservation stored, the tap registers the place, starts only ShakeService and
		// closes the screen.
		screen.findViewById(R.id.reserveLayout).performClick();
		assertEquals(place.GetAddress(), db.GetReserved().GetAddress());
		assertEquals(Arrays.asList(ShakeService.class.getName()), startedServices());
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(Mando_Search_Reserved.class).setup().get();
		// Opened again, the screen shows the stored reservation, and the same tap now removes it.
		assertEquals(place.GetAddress(), text(screen, R.id.txtCurrentAddress));
		screen.findViewById(R.id.reserveLayout).performClick();
		assertNull(db.GetReserved());
		assertEquals("sendtocar.action.ACTION_SHAKE_STOP", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
