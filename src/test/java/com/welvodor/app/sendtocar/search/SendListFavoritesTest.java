/*
 * Tests the send-list and favourites screens as reached from the search screen. open builds the
 * search screen, clicks its button and builds the list from the intent it started, so the list
 * gets whatever that intent carries. Places are seeded straight into the database with
 * InsertHistory, false for the send list and true for favourites, which SelectHistory(true) reads
 * back. Tapping a row finishes the list, and pickShows hands its result code to the search screen,
 * which must then show the place.
 */
package com.welvodor.app.sendtocar.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.tmap.ResultInfo;
import com.skplanet.tmap.TMapViewEx;
import com.skt.Tmap.TMapPoint;
import com.welvodor.app.sendtocar.Host;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.utils.SendToCarDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The send list and favourites screens, opened from the search screen as the user does. */
@RunWith(RobolectricTestRunner.class)
public class SendListFavoritesTest {

	/**
	 * Both screens keep a static result that outlives the activity; it is saved here and restored
	 * in tearDown so no value carries into the next test.
	 */
	private final ResultInfo sent = Mando_Search_SendList.g_result, favourite = Mando_Search_FavoriteList.g_result;
	private SendToCarDB db;
	private Activity search, list;
	private Intent opened;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		db = new SendToCarDB(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		Mando_Search_SendList.g_result = sent;
		Mando_Search_FavoriteList.g_result = favourite;
	}

	/** Opens the list screen by the search screen's button, as its caller for a result. */
	private void open(int button, Class<? extends Activity> screen) {
		// Each call builds a new search screen, so a later open in the same test gets a fresh
		// caller and a fresh list.
		search = Robolectric.buildActivity(Mando_Search_Main.class).setup().get();
		search.findViewById(button).performClick();
		opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		list = Robolectric.buildActivity(screen, opened).setup().get();
	}

	private ListView rows() {
		return list.findViewById(R.id.sendList);
	}

	private View row(int position, int id) {
		return rows().getChildAt(position).findViewById(id);
	}

	private List<String> names() {
		// Idles first so that rows rebuilt after an edit, delete or mode change are laid out
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows().getChildCount(); i++)
			names.add(((TextView) row(i, R.id.itemFeatureName)).getText().toString());
		return names;
	}

	private static List<String> names(List<ResultInfo> places) {
		List<String> names = new ArrayList<String>();
		for (ResultInfo p : places)
			names.add(p.GetFeatureName());
		return names;
	}

	private static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void rename(int position, String name) {
		row(position, R.id.itemEditBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView field = dialog.findViewById(R.id.etModify);
		// The rename dialog opens holding the row's current name.
		assertEquals(names().get(position), field.getText().toString());
		field.setText(name);
		ok();
	}

	/** Taps the row: the screen closes and the search screen shows the place. */
	private void pickShows(int position, String name, double lat) {
		row(position, R.id.itemLayout).performClick();
		assertTrue(list.isFinishing());
		// The result intent is null, so only the result code reaches the search screen.
		shadowOf(search).receiveResult(opened, shadowOf(list).getResultCode(), null);
		assertEquals(name, ((TextView) search.findViewById(R.id.featureName)).getText().toString());
		TMapPoint marker = ((TMapViewEx) search.findViewById(R.id.map)).GetTMap().getMarkerItemFromID("point").getTMapPoint();
		assertEquals(lat, marker.getLatitude(), 1e-9);
	}

	@Test
	public void emptyListsShowTheMessage() {
		open(R.id.btnSendList, Mando_Search_SendList.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.notiMsg).getVisibility());
		open(R.id.btnFavorite, Mando_Search_FavoriteList.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.notiMsg).getVisibility());
		db.InsertHistory(Host.place("서울역", 37.5547, 126.9706), true);
		open(R.id.btnFavorite, Mando_Search_FavoriteList.class);
		assertEquals(View.INVISIBLE, list.findViewById(R.id.notiMsg).getVisibility());
	}

	@Test
	public void sendListResendsFavouritesRenamesDeletesAndPicks() {
		db.InsertHistory(Host.place("서울역", 37.5547, 126.9706), false);
		db.InsertHistory(Host.place("광화문", 37.5760, 126.9769), false);
		db.InsertHistory(Host.place("숭례문", 37.5600, 126.9753), false);
		open(R.id.btnSendList, Mando_Search_SendList.class);
		// Rows come newest first, the reverse of the insertion order.
		assertEquals(List.of("숭례문", "광화문", "서울역"), names());

		// A long press on a send row asks to add it to favourites; OK adds only that place.
		assertTrue(row(0, R.id.itemLayout).performLongClick());
		assertEquals("\"숭례문\" 목적지를 즐겨찾기에 추가하시겠습니까?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertMessage)).getText());
		ok();
		assertEquals(List.of("숭례문"), names(db.SelectHistory(true)));
		SearchMainTest.assertCode(37.5760, 126.9769, SearchMainTest.press(row(1, R.id.itemSendBtn)));

		// Edit mode shows each row's modify controls and makes the send buttons INVISIBLE.
		list.findViewById(R.id.btnEdit).performClick();
		names();
		assertEquals(View.VISIBLE, row(2, R.id.modifyLayout).getVisibility());
		assertEquals(View.INVISIBLE, row(2, R.id.itemSendBtn).getVisibility());
		// the resent row keeps its index, so the open list renames it in the DB too
		rename(1, "광장");
		assertEquals(List.of("숭례문", "광장", "서울역"), names());
		row(2, R.id.itemDelete).performClick();
		assertEquals(List.of("숭례문", "광장"), names());

		// Back in edit mode leaves edit mode and keeps the screen open, with the send buttons
		// back.
		list.onBackPressed();
		names();
		assertFalse("back leaves edit mode", list.isFinishing());
		assertEquals(View.VISIBLE, row(1, R.id.itemSendBtn).getVisibility());
		pickShows(1, "광장", 37.5760);
		// opened again: the resent place once more, at the top, and both changes
		open(R.id.btnSendList, Mando_Search_SendList.class);
		assertEquals(List.of("광화문", "광장"), names());
	}

	@Test
	public void favouritesResendRenameDeleteAndPick() {
		db.InsertHistory(Host.place("서울역", 37.5547, 126.9706), true);
		db.InsertHistory(Host.place("광화문", 37.5760, 126.9769), true);
		open(R.id.btnFavorite, Mando_Search_FavoriteList.class);
		// Favourites also list newest first, so row 1 holds the station whose code is then sent.
		assertEquals(List.of("광화문", "서울역"), names());
		SearchMainTest.assertCode(37.5547, 126.9706, SearchMainTest.press(row(1, R.id.itemSendBtn)));

		list.findViewById(R.id.btnEdit).performClick();
		names();
		rename(0, "회사");
		assertEquals(List.of("회사", "서울역"), names());
		// A delete on the favourites screen also removes the place from the favourites in the
		// database.
		row(1, R.id.itemDelete).performClick();
		assertEquals(List.of("회사"), names());
		assertEquals(List.of("회사"), names(db.SelectHistory(true)));
		pickShows(0, "회사", 37.5760);
	}
}
