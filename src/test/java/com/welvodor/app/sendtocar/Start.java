/*
 * Runs the app from its launcher intent and prints the simple name of each screen it opens in
 * turn. Each started activity is built with its intent. The loop ends once three seconds pass with
 * no new start, and the message of any dialog still showing is then printed.
 */
package com.welvodor.app.sendtocar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start (mvn -q test -Dtest=Start): the launcher on the host, printing each screen the app opens until one waits for the user. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.setUp();
		Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Mando_splash.class.getName());
		// quiet resets on every start, so the run ends only after 3 s with nothing new.
		for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 3000; ) {
			if (next != null) {
				// An intent without a component, such as a market link, is printed whole and not
				// started. A class name is cut to its simple name, so
				// com.welvodor.app.sendtocar.Mando_main prints Mando_main.
				System.out.println(next.getComponent() == null ? "opens " + next : next.getComponent().getClassName().replaceFirst(".*\\.", ""));
				if (next.getComponent() != null)
					Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				quiet = System.currentTimeMillis();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			// The start is read from the application, so starts made by any screen are seen.
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.alertMessage)).getText());
	}
}
