/*
 * Robolectric tests of the start flow driven by the splash screen: consent, the main notice, the
 * update and plug-in version checks, the GPS question, blocked storage and shared links. The
 * splash starts its next screen for a result. next() waits for that start, and close() presses a
 * button on the opened screen and hands its result code back. Choices stored in SendToCarDB carry
 * over between splash starts within one test.
 */
package com.welvodor.app.sendtocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.skplanet.tmap.ResultInfo;
import com.welvodor.app.sendtocar.remote.Mando_remote_main;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocar.utils.Utils;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Each test begins with plug-in version 6, GPS on and a web service reporting the app's
		// own version code.
		Host.setUp();
	}

	@Test
	public void consentWithBoxUncheckedAlertsAndCancelClosesTheApp() throws Exception {
		Mando_splash splash = start(null);
		// On a fresh start the splash first opens consent.
		Intent consent = next(splash, Mando_AllowActivity.class);
		Mando_AllowActivity allow = Robolectric.buildActivity(Mando_AllowActivity.class, consent).setup().get();
		((CheckBox) allow.findViewById(R.id.cbAllowGPS)).setChecked(true);
		((CheckBox) allow.findViewById(R.id.cbAllowUse)).setChecked(true);
		// With the privacy box left unchecked, agreeing is refused with an alert and the screen
		// stays open.
		allow.findViewById(R.id.btnAgree).performClick();
		assertEquals("서비스 동의 여부를 확인하신 후 다시시도해주시기 바랍니다.", alert());
		assertFalse(allow.isFinishing());

		// Cancel finishes consent; its result, handed back, makes the splash finish too.
		allow.findViewById(R.id.btnCancel).performClick();
		assertTrue(allow.isFinishing());
		shadowOf(splash).receiveResult(consent, shadowOf(allow).getResultCode(), null);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void agreedAndNoticeNotShownAgainStartsTheStoredScreen() throws Exception {
		Mando_splash splash = start(null);
		Intent consent = next(splash, Mando_AllowActivity.class);
		Activity allow = Robolectric.buildActivity(Mando_AllowActivity.class, consent).setup().get();
		for (int box : new int[] { R.id.cbAllowGPS, R.id.cbAllowUse, R.id.cbAllowPrivacy })
			((CheckBox) allow.findViewById(box)).setChecked(true);
		// With all three boxes checked, agreeing leads to the main notice and then to the main
		// screen.
		close(splash, consent, allow, R.id.btnAgree);
		close(splash, next(splash, Mando_MainNoticeActivity.class), R.id.btnAgree);
		next(splash, Mando_main.class);

		// OK alone shows the notice again; "don't show again" does not
		splash = start(null);
		// btnNoShow lets later starts skip the notice, which the loop below relies on.
		close(splash, next(splash, Mando_MainNoticeActivity.class), R.id.btnNoShow);
		next(splash, Mando_main.class);

		Class<?>[] screens = { Mando_main.class, Mando_remote_main.class, Mando_Search_Main.class };
		// Stored direct menus 0, 1 and 2 start the main, remote and search screens.
		for (int menu = 0; menu < screens.length; menu++) {
			new SendToCarDB(app).SetDirectMenu(menu);
			next(start(null), screens[menu]);
		}
	}

	@Test
	public void storageWhereTheCommandTableCanNotBeListedStillGoesOn() throws Exception {
		// a file stands where the folder would be: it can be neither made nor listed
		File blocked = new File(Environment.getExternalStorageDirectory(), "SendToCar");
		// createNewFile returns false if anything already stands there, so the assertion ensures
		// the block is in place.
		assertTrue(blocked.createNewFile());
		try {
			next(start(null), Mando_AllowActivity.class);
		} finally {
			// The file is removed in finally so that later tests see normal storage.
			blocked.delete();
		}
	}

	@Test
	public void newerVersionShowsUpdateDialogWhoseOkOpensTheMarket() throws Exception {
		// One above the app's own version code counts as newer.
		Host.web.version = Utils.GetPackageVersionCode(app) + 1;
		Mando_splash splash = start(null);
		waitFor(() -> "최신버전의 App이 출시되었습니다. 업데이트 페이지로 이동하시겠습니까?".equals(alert()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		// OK opens the app's store page, and the splash finishes.
		assertEquals("market://details?id=com.welvodor.app.sendtocar", shadowOf(splash).getNextStartedActivity().getDataString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void missingOrOldPluginShowsItsDialog() throws Exception {
		// With the plug-in package removed, the install dialog appears and OK opens the plug-in's
		// store page.
		shadowOf(app.getPackageManager()).removePackage("com.welvodor.mandoservice");
		Mando_splash splash = start(null);
		waitFor(() -> "서비스 플러그인이 설치되어있지 않습니다. 설치후 SendToCar 서비스 이용이 가능합니다.".equals(alert()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		assertEquals("market://details?id=com.welvodor.mandoservice", shadowOf(splash).getNextStartedActivity().getDataString());

		// Version 5 is installed instead of 6 and the splash asks for an update; cancel carries on
		// to consent.
		Host.setUp(5);
		splash = start(null);
		waitFor(() -> "서비스 플러그인\n업데이트가 필요합니다.".equals(alert()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		next(splash, Mando_AllowActivity.class);
	}

	@Test
	public void gpsOffShowsGpsDialogAndCancelGoesOn() throws Exception {
		// GPS is disabled before the splash starts.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Mando_splash splash = start(null);
		waitFor(() -> "GPS를 켜시면, 더욱더 정확한 위치확인이 가능합니다.".equals(alert()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		next(splash, Mando_AllowActivity.class);
	}

	@Test
	public void sharedLinkStoresThePlaceAndOpensSearchShowingIt() throws Exception {
		SendToCarDB db = new SendToCarDB(app);
		// Consent and notice flags are set beforehand so the splash goes straight to the link.
		db.SetAllowCheck(true);
		db.SetShowNoticeCheck(true);
		// The link's latlon query carries latitude, longitude, name and address, separated by
		// commas.
		Uri link = Uri.parse(app.getString(R.string.kakao_scheme) + "://" + app.getString(R.string.kakaolink_host) + "?latlon=37.5,127.0,Name,Address");
		Intent search = next(start(new Intent(Intent.ACTION_VIEW, link)), Mando_Search_Main.class);

		// The place from the link is stored as the last POI, and the search screen shows its name
		// and address.
		ResultInfo poi = db.GetLastPOI();
		assertEquals(37.5, poi.GetLatitude(), 1e-9);
		assertEquals(127.0, poi.GetLongitude(), 1e-9);
		Activity screen = Robolectric.buildActivity(Mando_Search_Main.class, search).setup().get();
		assertEquals("Name", ((TextView) screen.findViewById(R.id.featureName)).getText().toString());
		assertEquals("Address", ((TextView) screen.findViewById(R.id.address)).getText().toString());
	}

	private Mando_splash start(Intent intent) {
		return Robolectric.buildActivity(Mando_splash.class, intent).setup().get();
	}

	/** Waits for the splash to open its next screen, which must be the given one. */
	private static Intent next(Activity splash, Class<?> screen) throws Exception {
		// Waits with peek so the start is not consumed, then takes it and checks the target class.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the screen the splash started for a result, presses the button and hands its result back. */
	private static void close(Activity splash, Intent started, int button) {
		// The opened screen is built as a main notice screen whatever the intent names.
		close(splash, started, Robolectric.buildActivity(Mando_MainNoticeActivity.class, started).setup().get(), button);
	}

	private static void close(Activity splash, Intent started, Activity screen, int button) {
		screen.findViewById(button).performClick();
		assertTrue(screen.isFinishing());
		// The finished screen's result code goes back to the splash as the answer to the started
		// intent.
		shadowOf(splash).receiveResult(started, shadowOf(screen).getResultCode(), null);
	}

	/**
	 * Returns null when no dialog is showing, so callers compare against a literal without a null
	 * check.
	 */
	private static String alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString();
	}

	/**
	 * Polls for up to 30 s, idling the main looper every 20 ms, then fails if the condition still
	 * does not hold.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}
}
