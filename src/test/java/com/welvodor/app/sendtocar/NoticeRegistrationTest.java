/*
 * Robolectric tests of the notice list and the ID registration screen, run against the update web
 * service that Host starts. The notice screen fetches its rows in the background, so waitFor()
 * polls while advancing the main looper. Both screens report through an alert dialog, which
 * alert() reads after checking that it is showing.
 */
package com.welvodor.app.sendtocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeRegistrationTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@Test
	public void noticesListWhatTheServiceGivesOrAlertWhenItIsDown() {
		// Each notice is a title, a date and a content; the content holds <, > and &, which must
		// appear literally.
		Host.web.notices.add(new String[] { "점검 안내", "2014-05-01", "서버 점검 <02:00>" });
		Host.web.notices.add(new String[] { "새 버전", "2014-06-10", "버전 7 & 음성 명령" });
		Activity a = Robolectric.buildActivity(Mando_Notice_Activity.class).setup().get();
		ListView list = a.findViewById(R.id.noticeList);
		// The list fills only after the background fetch, with one child per notice.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		String[][] want = { Host.web.notices.get(0), Host.web.notices.get(1) };
		int[] views = { R.id.itemTitle, R.id.itemDate, R.id.itemContent };
		for (int row = 0; row < 2; row++)
			for (int i = 0; i < 3; i++)
				assertEquals(want[row][i], ((TextView) list.getChildAt(row).findViewById(views[i])).getText().toString());
		a.findViewById(R.id.btnBack).performClick();
		assertTrue(a.isFinishing());

		// With the web service stopped, the fetch fails and the screen alerts instead.
		Host.web.stop();
		Robolectric.buildActivity(Mando_Notice_Activity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(alert().startsWith("공지사항을 가져오지 못했습니다"));
	}

	@Test
	public void registrationAlertsOnAnEmptyFieldAndSendsAllFieldsOtherwise() {
		Activity a = Robolectric.buildActivity(Mando_Registration_Activity.class).setup().get();
		type(a, R.id.etID, "driver01");
		type(a, R.id.etSN, "SN-123");
		// The mobile field is left empty, so the alert names that field by its on-screen label.
		a.findViewById(R.id.btnIDRegister).performClick();
		String label = ((TextView) a.findViewById(R.id.txtMobile)).getText().toString();
		assertEquals(label + " 항목을 입력해 주세요.", alert());
		ShadowDialog.getLatestDialog().dismiss();

		// Surrounding spaces are trimmed before sending.
		type(a, R.id.etMobile, " 010-1234-5678 ");
		a.findViewById(R.id.btnIDRegister).performClick();
		// The success alert shows once the request has been answered.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, Host.web.registrations.size());
		Map<String, String> sent = Host.web.registrations.get(0);
		assertEquals("driver01", sent.get("id"));
		assertEquals("010-1234-5678", sent.get("mobile"));
		assertEquals("SN-123", sent.get("sn"));
		assertEquals("driver01 님, 등록되었습니다.", alert());
	}

	private static void type(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	private static String alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.alertMessage)).getText().toString();
	}

	/**
	 * Polls for up to 30 s, moving the clock 50 ms and sleeping 20 ms of real time each round so
	 * background threads can finish. An interrupt fails the test.
	 */
	private static void waitFor(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
