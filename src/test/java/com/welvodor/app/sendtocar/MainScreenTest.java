/*
 * Robolectric tests of the main screen: dragging the remote and search icons onto the holder,
 * opening and closing the side panel, and the exit question on a sub-page. release() drives one
 * drag and returns the screen it opened. settle() advances the panel's smooth scroll. start()
 * creates a fresh main screen for each use.
 */
package com.welvodor.app.sendtocar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welvodor.app.sendtocar.remote.Mando_remote_main;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		// Installs the plug-in at version 6, binds its service, turns GPS on with a fix and starts
		// the update web service.
		Host.setUp();
		// frames only as the clock is moved: the voice panels' endless help animations would keep idle() busy
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void tapOrDragOntoTheHolderOpensRemoteAndSearch() {
		// Part 0 is a tap with no movement and part 1 is a drag the full way onto the holder; both
		// open the icon's screen. Stopping halfway opens nothing and must put the icon back.
		assertOpens(Mando_remote_main.class, release(R.id.imgRemote, 0));
		assertOpens(Mando_Search_Main.class, release(R.id.imgSearch, 0));
		assertOpens(Mando_remote_main.class, release(R.id.imgRemote, 1));
		assertOpens(Mando_Search_Main.class, release(R.id.imgSearch, 1));
		assertNull(release(R.id.imgRemote, 0.5f));
		assertNull(release(R.id.imgSearch, 0.5f));
	}

	@Test
	public void sidePanelOpensAndClosesByButtonFlingAndBack() {
		Mando_main main = start();
		View button = main.findViewById(R.id.btnScroll);
		// The main layout's width is the scroll offset of the fully opened panel.
		int width = main.mainLayout.getWidth();
		assertTrue(width > 0);

		button.performClick();
		assertEquals(width, settle(main));
		main.findViewById(R.id.btnMain).performClick();
		assertEquals(0, settle(main));

		// This is a leftward swipe starting 5 px inside the button's right edge: DOWN at width-5,
		// MOVE at width-105, UP at width-205, 50 ms apart.
		int x = button.getWidth() - 5;
		long t = 0;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			button.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, 10, 0));
			x -= 100;
			t += 50;
		}
		assertEquals(width, settle(main));
		// With the panel open, back closes the panel instead of finishing the screen.
		main.onBackPressed();
		assertEquals(0, settle(main));
		assertFalse(main.isFinishing());
	}

	@Test
	public void exitQuestionOfASubPageOpensOnThatPage() {
		Mando_main page = start();
		page.SetSubPage(true);
		// A second main screen is built and torn down first, so the dialog must still attach to
		// page and not to the newest instance.
		Robolectric.buildActivity(Mando_main.class).setup().pause().stop().destroy();
		page.onBackPressed();
		// The dialog's context wraps the activity, so the base context is compared.
		assertSame(page, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	/** Presses the icon, drags it toward the holder by the given part of the way, releases it: what opens. */
	private static Intent release(int icon, float part) {
		Mando_main main = start();
		View view = main.findViewById(icon), holder = main.findViewById(R.id.imgExcuteHolder);
		int top = view.getTop();
		// The remote icon moves down from its top to the holder's top; the search icon moves from
		// its bottom to the holder's bottom. For example, with icon top 100 and holder top 400,
		// part 0.5 gives dy = 150.
		float dy = part * (icon == R.id.imgRemote ? holder.getTop() - top : holder.getBottom() - view.getBottom());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		// The holder shows as selected only while the icon sits fully on it.
		assertEquals(part == 1, holder.isSelected());
		view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
		// This is null when the release started nothing.
		Intent opened = shadowOf(main).getNextStartedActivity();
		if (opened == null) {
			// back in its place and fully visible: the view's alpha, not the image's
			assertEquals(top, view.getTop());
			assertEquals(1.0f, view.getAlpha(), 0.0f);
			assertEquals(255, ((ImageView) view).getImageAlpha());
		}
		return opened;
	}

	private static Mando_main start() {
		Mando_main main = Robolectric.buildActivity(Mando_main.class).setup().get();
		// Lets work posted during startup run for 100 ms of clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return main;
	}

	private static void assertOpens(Class<?> screen, Intent opened) {
		assertEquals(screen.getName(), opened.getComponent().getClassName());
	}

	/** Lets the smooth scroll run: Robolectric doesn't draw, so computeScroll() is called here. */
	private static int settle(Mando_main main) {
		View scroll = main.findViewById(R.id.scrollView);
		// Ten rounds of 100 ms give the scroll one second of clock, each followed by a
		// computeScroll() step.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			scroll.computeScroll();
		}
		return main.GetScrollX();
	}
}
