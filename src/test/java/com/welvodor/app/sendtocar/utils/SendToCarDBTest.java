/*
 * Tests SendToCarDB on a new database in each test. It covers the defaults of a new install and
 * settings that survive closing and reopening. It also covers the sent history, favourites, search
 * history, reservation and parking tables: their order, their duplicates and edits by row index.
 * names() reduces a list to feature names so a whole order can be compared in one assertion.
 */
package com.welvodor.app.sendtocar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.skplanet.tmap.ResultInfo;
import com.welvodor.app.sendtocar.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendToCarDBTest {

	private SendToCarDB db;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		db = new SendToCarDB(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		db.Close();
	}

	private static List<String> names(List<ResultInfo> list) {
		List<String> names = new ArrayList<String>();
		for (ResultInfo info : list)
			names.add(info.GetFeatureName());
		return names;
	}

	@Test
	public void newInstallHasDefaults() {
		assertFalse(db.GetShowNoticeCheck());
		assertFalse(db.GetAllowCheck());
		assertEquals(0, db.GetDirectMenu());
		// Audio mode and shake level start at 1; the other numbers start at 0.
		assertEquals(1, db.GetAudioMode());
		assertEquals(0, db.GetRotateMode());
		assertEquals(1, db.GetShakeLevel());
		assertEquals(0, db.GetChannelDist());
		assertEquals("", db.GetQuickHome());
		assertEquals("", db.GetQuickCompany());
		assertNull(db.GetLastPOI());
		assertNull(db.GetReserved());
		assertFalse(db.IsRunReserveCheck());
		assertTrue(db.SelectHistory(false).isEmpty() && db.SelectHistory(true).isEmpty());
		assertTrue(db.SelectSearchHistory().isEmpty() && db.SelectParking().isEmpty());
	}

	@Test
	public void settingsKeepTheirValuesAcrossANewDB() {
		db.SetShowNoticeCheck(true);
		db.SetAllowCheck(true);
		db.SetDirectMenu(2);
		db.SetAudioMode(0);
		db.SetRotateMode(1);
		db.SetShakeLevel(2);
		db.SetChannelDist(6);
		db.SetQuickHome("01:1:2");
		db.SetQuickCompany("01:3:4");
		db.SetLastPOI(Host.place("Old", 37.1, 127.1));
		// Only the last POI set is kept: City Hall replaces Old.
		db.SetLastPOI(Host.place("City Hall", 37.5663, 126.9779));
		db.Close();

		// A new SendToCarDB on the same application shows that the values were stored in the
		// database, not just kept in the object.
		db = new SendToCarDB(RuntimeEnvironment.getApplication());
		assertTrue(db.GetShowNoticeCheck());
		assertTrue(db.GetAllowCheck());
		assertEquals(2, db.GetDirectMenu());
		assertEquals(0, db.GetAudioMode());
		assertEquals(1, db.GetRotateMode());
		assertEquals(2, db.GetShakeLevel());
		assertEquals(6, db.GetChannelDist());
		assertEquals("01:1:2", db.GetQuickHome());
		assertEquals("01:3:4", db.GetQuickCompany());
		ResultInfo poi = db.GetLastPOI();
		assertEquals("City Hall", poi.GetFeatureName());
		assertEquals(37.5663, poi.GetLatitude(), 1e-9);
		assertEquals(126.9779, poi.GetLongitude(), 1e-9);
	}

	@Test
	public void historyMovesToFavouritesAndIsRenamedAndDeletedByIndex() {
		db.InsertHistory(Host.place("A", 37.1, 127.1), false);
		db.InsertHistory(Host.place("B", 37.2, 127.2), false);
		db.InsertHistory(Host.place("C", 37.3, 127.3), true);
		db.InsertHistory(Host.place("A", 37.1, 127.1), false);
		List<ResultInfo> sent = db.SelectHistory(false);
		// sent again: added again, the stored rows stay as they are
		assertEquals(List.of("A", "B", "A"), names(sent));

		// Index 1 is B; making it a favourite takes it out of the sent list and keeps its
		// coordinates.
		db.ModifyFavorite(sent.get(1).GetIndex(), true);
		assertEquals(List.of("A", "A"), names(db.SelectHistory(false)));
		List<ResultInfo> favourites = db.SelectHistory(true);
		// C was inserted before B, so C comes first.
		assertEquals(List.of("C", "B"), names(favourites));
		assertEquals(37.2, favourites.get(1).GetLatitude(), 1e-9);

		// favourites.get(1) is B, renamed Home; get(0) is C, which is deleted.
		db.ModifyName(favourites.get(1).GetIndex(), "Home");
		db.RemoveHistory(favourites.get(0).GetIndex());
		assertEquals(List.of("Home"), names(db.SelectHistory(true)));

		db.ModifyFavorite(db.SelectHistory(true).get(0).GetIndex(), false);
		assertTrue(db.SelectHistory(true).isEmpty());
		// Moved back, Home sits between the two A rows again, so the list follows row order, not
		// the time of the move.
		assertEquals(List.of("A", "Home", "A"), names(db.SelectHistory(false)));
	}

	@Test
	public void searchHistoryInsertAndDelete() {
		db.InsertSearchHistory(Host.place("A", 37.1, 127.1));
		db.InsertSearchHistory(Host.place("B", 37.2, 127.2));
		db.InsertSearchHistory(Host.place("A", 37.1, 127.1));
		List<ResultInfo> list = db.SelectSearchHistory();
		// Unlike the sent history, the search history does not add a place a second time.
		assertEquals(List.of("A", "B"), names(list));
		// RemoveSearchHistory takes the ResultInfo itself rather than an index.
		db.RemoveSearchHistory(list.get(0));
		assertEquals(List.of("B"), names(db.SelectSearchHistory()));
	}

	@Test
	public void reservationIsStoredReplacedAndRemoved() {
		db.InsertReserved(Host.place("A", 37.1, 127.1));
		db.InsertReserved(Host.place("B", 37.2, 127.2));
		// Only one reservation is kept: B replaces A, and IsRunReserveCheck is true while one is
		// stored.
		assertTrue(db.IsRunReserveCheck());
		assertEquals("B", db.GetReserved().GetFeatureName());
		assertEquals(127.2, db.GetReserved().GetLongitude(), 1e-9);
		db.RemoveReserved();
		assertNull(db.GetReserved());
		assertFalse(db.IsRunReserveCheck());
	}

	@Test
	public void parkingInsertEditDelete() {
		ResultInfo first = Host.place("P1", 37.1, 127.1);
		first.SetImgURL("/sdcard/p1.jpg");
		first.SetMemo("B2 12");
		db.InsertParking(first);
		db.InsertParking(Host.place("P2", 37.2, 127.2));
		List<ResultInfo> list = db.SelectParking();
		// Parking rows are listed newest first.
		assertEquals(List.of("P2", "P1"), names(list));

		int index = list.get(1).GetIndex();
		// ModifyParking changes only the memo; the image path, the address Host.place gave and the
		// coordinates stay the same.
		db.ModifyParking(index, "B3 7");
		ResultInfo got = db.SelectParking(index);
		assertEquals("/sdcard/p1.jpg", got.GetImgURL());
		assertEquals("P1 주소", got.GetAddress());
		assertEquals("B3 7", got.GetMemo());
		assertEquals(37.1, got.GetLatitude(), 1e-9);

		db.RemoveParking(index);
		// Looking up a removed row's index gives null.
		assertNull(db.SelectParking(index));
		assertEquals(List.of("P2"), names(db.SelectParking()));
	}
}
