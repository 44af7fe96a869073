/*
 * Robolectric tests of smaller app parts: the distance and view-mode popups, the PackageActivity
 * base with and without the plug-in installed, and the wheel adapter's rows. Screen is an empty
 * subclass, so the plug-in tests exercise PackageActivity's own startup, playback and screen
 * change.
 */
package com.welvodor.app.sendtocar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannedString;
import android.text.Spanned;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvodor.app.sendtocar.layout.common.wheel.MainWheelAdapter;
import com.welvodor.app.sendtocar.remote.popup.Popup_DistSet;
import com.welvodor.app.sendtocar.remote.popup.Popup_ViewMode;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherPartsTest {

	/** An app screen built on PackageActivity. */
	public static class Screen extends PackageActivity {
	}

	@Test
	public void everyPopupButtonClosesThePopup() {
		// Eight distance buttons and four view-mode buttons are each tried on a fresh popup.
		int[] dist = { R.id.btnDist1, R.id.btnDist2, R.id.btnDist3, R.id.btnDist4, R.id.btnDist5, R.id.btnDist6, R.id.btnDist7, R.id.btnDist8 };
		for (int id : dist)
			assertClosesOn(Popup_DistSet.class, id);
		for (int id : new int[] { R.id.btnFull, R.id.btnStandard, R.id.btnMinumum, R.id.btnHide })
			assertClosesOn(Popup_ViewMode.class, id);
	}

	/**
	 * Builds the popup, checks that it is open, clicks the button and checks that it is finishing.
	 */
	private void assertClosesOn(Class<? extends Activity> popup, int button) {
		Activity activity = Robolectric.buildActivity(popup).setup().get();
		assertFalse(activity.isFinishing());
		activity.findViewById(button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutThePlugInTheScreenInstallsItFromAssets() throws Exception {
		// Version 0 installs no plug-in package.
		Host.setUp(0);
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// The screen copies the bundled APK into its files directory and starts the package
		// installer on it.
		Intent install = shadowOf(screen).getNextStartedActivity();
		File apk = screen.getFileStreamPath("MandoService_v1.0.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The copied file must have the asset's byte count as available() reports it.
		assertEquals(screen.getAssets().open("MandoService_v1.0.apk").available(), apk.length());
		// Without the plug-in, nothing is bound.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void withThePlugInTheScreenPlaysWithProgressAndChangesScreen() throws Exception {
		Host.setUp();
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// Host.heard() decodes the last sound handed to the plug-in, so the car side must get back
		// exactly the encoded text.
		screen.StartPlaySound(screen.GetEngine().DataEncode(1, 100, "74B1"), true);
		assertEquals("74B1", Host.heard());
		// A progress dialog shows while the sound plays and is gone after five seconds of clock.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(progress.isShowing());

		// Changing screen finishes this one, unbinds the one plug-in connection and starts the
		// target with FLAG_ACTIVITY_CLEAR_TOP.
		screen.ChangeActivity(Mando_main.class);
		assertTrue(screen.isFinishing());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Mando_main.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void wheelRowShowsItsItemInTheCachedViewSelectedRowLarger() {
		Spanned[] items = { new SpannedString("7"), new SpannedString("8"), new SpannedString("9") };
		// Three items, with index 1 selected.
		MainWheelAdapter adapter = new MainWheelAdapter(RuntimeEnvironment.getApplication(), items, 1, MainWheelAdapter.WheelType.channel);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// A null convertView makes a new row.
		TextView row = (TextView) adapter.getItem(2, null, parent);
		assertEquals("9", row.getText().toString());
		float small = row.getTextSize();
		// Passing the row back reuses the same view for another position.
		assertSame(row, adapter.getItem(1, row, parent));
		assertEquals("8", row.getText().toString());
		// The selected row's text is 17/13 the size of the others, so 13 px becomes 17 px, within
		// 0.5 px.
		assertEquals(small * 17 / 13, row.getTextSize(), 0.5f);
	}
}
