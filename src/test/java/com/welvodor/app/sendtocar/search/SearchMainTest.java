/*
 * Drives the search screen end to end under Robolectric. Each test builds the activity, types into
 * or taps its views and idles the main looper. It then checks the views, the map's marker, centre,
 * zoom and path, the database, and the intents, services, dialogs and toasts the screen produced.
 * setUp gives the new screen one GPS fix at 37.5665, 126.9780, so distances, routes and long
 * presses are measured from there. The helpers build on each other: search types and waits for the
 * progress view to leave, rows reads the visible names, and row and pick find one of them and
 * click it.
 */
package com.welvodor.app.sendtocar.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.tmap.TMapViewEx;
import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapView;
import com.welvodor.app.sendtocar.Host;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.layout.common.Popup_Option_Menu;
import com.welvodor.app.sendtocar.remote.Mando_remote_main;
import com.welvodor.app.sendtocar.search.service.PilotReservationService;
import com.welvodor.app.sendtocar.search.service.ShakeService;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.contacts.ContactsProviderStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The search screen on the T map stand-in's POI file, with the GPS fix at Seoul City Hall. */
@RunWith(RobolectricTestRunner.class)
public class SearchMainTest {

	/**
	 * The addresses the search answers with for the station and for City Hall; tests compare them
	 * with the address view, the reservation info, the share link and the last saved place.
	 */
	private static final String SEOUL_STATION = "서울 중구 봉래동2가 122", CITY_HALL = "서울 중구 태평로1가 31";
	/**
	 * Read when the test object is created, before setUp, so tearDown can put the shared static
	 * back after a test sets it to null or the screen replaces it.
	 */
	private final Location gps = SearchCommonActivity.mGpsLocation;
	private Activity a;
	private TMapView map;

	@Before
	public void setUp() throws Exception {
		// The screen is built before the fix, so the fix reaches a screen that is already running;
		// idle then runs the callbacks the fix posted.
		start();
		Host.gpsFix(37.5665, 126.9780);
		idle();
	}

	@After
	public void tearDown() {
		SearchCommonActivity.mGpsLocation = gps;
	}

	/** The screen on a new host, before its first GPS fix. */
	private void start() throws Exception {
		Host.setUp();
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views exist and are attached when tests look them up.
		a = Robolectric.buildActivity(Mando_Search_Main.class).setup().get();
		// The wrapper in the layout holds the map whose markers, centre, zoom and path the
		// assertions read.
		map = ((TMapViewEx) a.findViewById(R.id.map)).GetTMap();
	}

	private static void idle() {
		// Runs the main-looper tasks that are due now without moving the clock; delayed tasks stay
		// queued until a test calls idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Searches, geocoding and routes answer off the main thread, so this polls every 20 ms of
		// real time for up to 30 seconds. Each round idles the looper so posted results reach the
		// views, and the test fails with "timed out" once the deadline passes.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
		// One more idle after the condition holds, so anything posted together with the awaited
		// change has also run.
		idle();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		// performClick returns false when the view has no click listener, so the assert also
		// proves the button is wired.
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	/** A finger's tap on the view. */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// The down and up events both land at 1,1 within 50 ms, which goes through the view's
		// touch handling rather than calling its click listener directly.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private static Intent next() {
		// Takes the oldest started-activity intent not yet taken, or null when none is left, so
		// each call sees the next screen the test opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static List<String> services() {
		List<String> started = new ArrayList<String>();
		// Drains the started-service queue in start order and skips intents without a component; a
		// second call sees only services started since the first.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (i.getComponent() != null)
				started.add(i.getComponent().getClassName());
		return started;
	}

	private static Dialog dialog() {
		// Null when no dialog has been shown in this test, which the no-destination route test
		// relies on.
		return ShadowDialog.getLatestDialog();
	}

	private static String message() {
		return ((TextView) dialog().findViewById(R.id.alertMessage)).getText().toString();
	}

	private static void ok() {
		dialog().findViewById(R.id.btnOK).performClick();
		idle();
	}

	/** Types the keyword, presses the done key and waits for the answer; the visible names. */
	private List<String> search(String keyword) throws InterruptedException {
		TextView field = a.findViewById(R.id.searchText);
		field.setText(keyword);
		// Runs the field's editor-action handler with the done action, the same path the
		// keyboard's done key takes.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The progress background is visible while a search runs, so its leaving VISIBLE is the
		// signal that results are in.
		waitFor(() -> a.findViewById(R.id.progressBg).getVisibility() != View.VISIBLE);
		return rows();
	}

	private List<String> rows() {
		ListView list = a.findViewById(R.id.searchList);
		List<String> names = new ArrayList<String>();
		// Only child views currently laid out are read, so the names are the rows on screen, not
		// every item in the adapter.
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.itemFeatureName)).getText().toString());
		return names;
	}

	private View row(String name, int id) {
		// indexOf returns the first match, so with duplicate names the topmost row is used; a
		// missing name fails the test and lists what was there.
		int i = rows().indexOf(name);
		assertTrue(name + " not in " + rows(), i >= 0);
		return ((ListView) a.findViewById(R.id.searchList)).getChildAt(i).findViewById(id);
	}

	private void pick(String keyword, String name) throws InterruptedException {
		search(keyword);
		row(name, R.id.itemLayout).performClick();
		idle();
	}

	/** The first place on a send list or favourites screen. */
	private static String firstName(Activity screen) {
		ListView rows = screen.findViewById(R.id.sendList);
		return ((TextView) rows.getChildAt(0).findViewById(R.id.itemFeatureName)).getText().toString();
	}

	/** Presses the button; what the car heard, after the sound ended. */
	static String press(View button) {
		assertTrue(button.performClick());
		// The heard text is taken right after the click, before the clock moves five seconds to
		// let the send's delayed work finish ahead of the next step.
		String heard = Host.heard();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return heard;
	}

	/** A code "01:Y:X" (':' sent as 'B') for the place: Bessel, in 0.01", a few seconds off WGS84 here. */
	static void assertCode(double lat, double lon, String code) {
		// Either ':' or 'B' may separate the fields, so stored and sent codes both match. For
		// 37.5547 the expected field is 37.5547 × 360000 = 13,519,692, and the tolerance of 3600
		// allows 0.01 degree either way.
		Matcher m = Pattern.compile("01[:B](\\d+)[:B](\\d+)").matcher(code);
		assertTrue(code, m.matches());
		assertEquals(lat * 360000, Long.parseLong(m.group(1)), 3600);
		assertEquals(lon * 360000, Long.parseLong(m.group(2)), 3600);
	}

	private static void assertAt(double lat, double lon, TMapPoint p) {
		// Unlike assertCode, map points must equal the given coordinates up to floating rounding.
		assertEquals(lat, p.getLatitude(), 1e-9);
		assertEquals(lon, p.getLongitude(), 1e-9);
	}

	@Test
	public void keywordListsNearestFirstAndTheSortLabelSwitchesToSearchOrder() throws Exception {
		// With the fix at City Hall, results come nearest first, and each row's distance is in
		// kilometres with two decimals, as in 0.82Km.
		assertEquals(List.of("서울역사박물관", "서울역", "용산역"), search("역"));
		assertEquals("0.82Km", ((TextView) row("서울역사박물관", R.id.itemDistance)).getText());
		// Each tap on the sort label switches the order and the label names the order now in
		// force; a second tap restores distance order.
		click(R.id.searchSort);
		assertEquals("정확도", text(R.id.searchSort));
		// the address match (강남역, 역삼동) comes before the name matches
		assertEquals(List.of("강남역", "서울역", "서울역사박물관"), rows());
		click(R.id.searchSort);
		assertEquals("거리순", text(R.id.searchSort));
		assertEquals("서울역사박물관", rows().get(0));

		// A keyword with no results brings up the alert dialog with this message rather than only
		// an empty list.
		search("없는곳");
		assertEquals("검색된 결과가 존재하지 않습니다.", message());
	}

	@Test
	public void pickedResultIsShownMarkedKeptInHistoryAndIsTheLastPOINextStart() throws Exception {
		// Picking a row shows its name and address, puts the marker with ID "point" on it, centres
		// the map there, hides the list and clears the field.
		pick("역", "서울역");
		assertEquals("서울역", text(R.id.featureName));
		assertEquals(SEOUL_STATION, text(R.id.address));
		assertAt(37.5547, 126.9706, map.getMarkerItemFromID("point").getTMapPoint());
		assertAt(37.5547, 126.9706, map.getCenterPoint());
		assertEquals(View.GONE, a.findViewById(R.id.searchList).getVisibility());
		assertEquals("", text(R.id.searchText));

		// Focusing the empty field lists the search history; its delete button removes the entry
		// from both the list and the database.
		a.findViewById(R.id.searchText).requestFocus();
		idle();
		assertEquals(List.of("서울역"), rows());
		assertEquals(View.VISIBLE, row("서울역", R.id.itemDelete).getVisibility());
		row("서울역", R.id.itemDelete).performClick();
		idle();
		assertEquals(List.of(), rows());
		assertTrue(new SendToCarDB(a).SelectSearchHistory().isEmpty());

		// A fresh screen still shows the station although its history entry was deleted, so the
		// last place is stored apart from the history.
		a.finish();
		setUp();
		assertEquals("서울역", text(R.id.featureName));
		assertAt(37.5547, 126.9706, map.getMarkerItemFromID("point").getTMapPoint());
	}

	@Test
	public void longPressOnTheMapGivesTheNearestAddress() throws Exception {
		// The press is held at the map's centre while the clock moves one second, long enough to
		// count as a long press before the up event.
		long t = SystemClock.uptimeMillis();
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		// The address is looked up asynchronously; once it arrives, the name view and the address
		// view both show it, and it is saved as the last place.
		waitFor(() -> text(R.id.address).length() > 0);
		assertEquals(CITY_HALL, text(R.id.featureName));
		assertEquals(CITY_HALL, text(R.id.address));
		assertAt(37.5665, 126.9780, map.getMarkerItemFromID("point").getTMapPoint());
		assertEquals(CITY_HALL, new SendToCarDB(a).GetLastPOI().GetAddress());
	}

	@Test
	public void sendButtonSendsThePlaceWhichThenStandsInTheSendList() throws Exception {
		// With no place picked, the send button plays nothing.
		click(R.id.sendLayout);
		assertTrue("no place, no sound", Host.plugin.played.isEmpty());
		pick("역", "서울역");
		assertCode(37.5547, 126.9706, press(a.findViewById(R.id.sendLayout)));

		// The send-list button starts the list screen; building that screen from the same intent
		// shows the place just sent at the top.
		click(R.id.btnSendList);
		Intent intent = next();
		assertEquals(Mando_Search_SendList.class.getName(), intent.getComponent().getClassName());
		assertEquals("서울역", firstName(Robolectric.buildActivity(Mando_Search_SendList.class, intent).setup().get()));
	}

	@Test
	public void homeAndOfficeCodesAreStoredAndTheFavouritesButtonsSendThem() throws Exception {
		// The favourites screen is built directly; with nothing registered, both buttons only
		// alert and play nothing.
		Activity favourites = Robolectric.buildActivity(Mando_Search_FavoriteList.class).setup().get();
		favourites.findViewById(R.id.btnHome).performClick();
		assertEquals("집으로 등록된 목적지가 존재하지 않습니다.", message());
		favourites.findViewById(R.id.btnCompany).performClick();
		assertEquals("회사로 등록된 목적지가 존재하지 않습니다.", message());
		assertTrue(Host.plugin.played.isEmpty());

		// Registering home before any place is picked alerts. After a pick, OK in the confirmation
		// stores the current place, so home and office get the two different picks.
		click(R.id.btnRegHome);
		assertTrue(message(), message().startsWith("'집으로' 목적지가 설정되지 않았습니다."));
		pick("역", "서울역");
		click(R.id.btnRegHome);
		ok();
		pick("광화문", "광화문");
		click(R.id.btnRegOffice);
		ok();
		SendToCarDB db = new SendToCarDB(a);
		String home = db.GetQuickHome(), office = db.GetQuickCompany();
		assertCode(37.5547, 126.9706, home);
		assertCode(37.5760, 126.9769, office);

		// The favourites buttons play the stored code with ':' turned into 'B'.
		assertEquals(home.replace(':', 'B'), press(favourites.findViewById(R.id.btnHome)));
		assertEquals(office.replace(':', 'B'), press(favourites.findViewById(R.id.btnCompany)));
	}

	@Test
	public void addFavouritePutsThePlaceOnTheFavouritesScreen() throws Exception {
		pick("역", "서울역");
		// The confirmation quotes the place's name; OK adds it to favourites.
		click(R.id.btnFavoritePopup);
		assertEquals("\"서울역\" 목적지를 즐겨찾기에 추가하시겠습니까?", message());
		ok();
		assertEquals("서울역", firstName(Robolectric.buildActivity(Mando_Search_FavoriteList.class).setup().get()));
	}

	@Test
	public void shareOpensKakaoTalksMarketPageOrSendsThroughKakaoTalk() throws Exception {
		// Without a place, share alerts. With one but without the messenger package installed, it
		// opens that package's market page; once the package is installed through the shadow
		// package manager, it sends a view intent to the package.
		click(R.id.btnSharePopup);
		assertEquals("공유하시고자 하는 목적지를 먼저 설정하세요.", message());
		pick("역", "서울역");
		click(R.id.btnSharePopup);
		Intent market = next();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.kakao.talk"), market.getData());

		PackageInfo kakao = new PackageInfo();
		kakao.packageName = "com.kakao.talk";
		shadowOf(a.getPackageManager()).installPackage(kakao);
		click(R.id.btnSharePopup);
		Intent shared = next();
		assertEquals("com.kakao.talk", shared.getPackage());
		// Coordinates go out with six decimals, 37.5547 as 37.554700, followed by the name and the
		// address, all comma-separated.
		assertEquals("latlon=37.554700,126.970600,서울역," + SEOUL_STATION, shared.getData().getQueryParameter("android"));
		assertTrue(shared.getData().getQueryParameter("text").endsWith("\"" + SEOUL_STATION + "\""));
	}

	@Test
	public void reserveStartsTheServicesAndASecondTapCancels() throws Exception {
		// Without a place, reserving starts no services. With one, it shows the address, stores
		// the place as reserved, and starts the shake service and then the reservation service, in
		// that order.
		click(R.id.btnReserve);
		assertEquals("no place, no reservation", List.of(), services());
		pick("역", "서울역");
		click(R.id.btnReserve);
		assertEquals(View.VISIBLE, a.findViewById(R.id.reserveInfo).getVisibility());
		assertEquals(SEOUL_STATION, text(R.id.reserveInfo));
		assertEquals("서울역", new SendToCarDB(a).GetReserved().GetFeatureName());
		assertEquals(List.of(ShakeService.class.getName(), PilotReservationService.class.getName()), services());

		// A second tap cancels: the info becomes INVISIBLE rather than GONE, the reserved place is
		// cleared, both stop actions are broadcast in either order, and a toast confirms.
		click(R.id.btnReserve);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.reserveInfo).getVisibility());
		assertNull(new SendToCarDB(a).GetReserved());
		List<String> sent = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			sent.add(i.getAction());
		assertTrue(sent.toString(), sent.containsAll(List.of("sendtocar.action.ACTION_SHAKE_STOP", "sendtocar.action.ACTION_RESERVATION_STOP")));
		assertEquals("예약 전송을 취소하였습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routeToggleDrawsAndRemovesThePath() throws Exception {
		// The label switches at once, while the path arrives asynchronously. It runs from the fix
		// to the place, and the map centres on the midpoint, (37.5665 + 37.5547) / 2 = 37.5606 by
		// (126.9780 + 126.9706) / 2 = 126.9743.
		pick("역", "서울역");
		click(R.id.locationSearch);
		assertEquals("경로숨기기", text(R.id.locationSearchText));
		waitFor(() -> map.getTMapPath() != null);
		List<TMapPoint> line = map.getTMapPath().getLinePoint();
		assertAt(37.5665, 126.9780, line.get(0));
		assertAt(37.5547, 126.9706, line.get(line.size() - 1));
		assertAt((37.5665 + 37.5547) / 2, (126.9780 + 126.9706) / 2, map.getCenterPoint());
		assertTrue(dialog().isShowing());
		// The progress dialog stays up until the clock moves two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse("progress closes", dialog().isShowing());

		click(R.id.locationSearch);
		assertEquals("경로보이기", text(R.id.locationSearchText));
		assertNull(map.getTMapPath());
	}

	@Test
	public void routeToggleWithoutADestinationAsksForNoRoute() throws Exception {
		// Without a destination, the label still toggles, but no dialog opens, no path is drawn
		// and the zoom stays as it was.
		int zoom = map.getZoomLevel();
		click(R.id.locationSearch);
		assertEquals("경로숨기기", text(R.id.locationSearchText));
		assertNull("no progress dialog", dialog());
		// The real-time pause plus idle gives any background route work time to post before the
		// absence of a path is checked.
		Thread.sleep(300);
		idle();
		assertNull(map.getTMapPath());
		assertEquals(zoom, map.getZoomLevel());
	}

	@Test
	public void inTouchModeTheScreenOpensOnTheMapAndATapOnTheEmptyFieldListsTheHistory() throws Exception {
		// The pick puts one place in the history before the screen is rebuilt in touch mode, where
		// it opens on the map with the field unfocused.
		pick("역", "서울역");
		a.finish();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		setUp();
		View field = a.findViewById(R.id.searchText);
		assertTrue(field.isInTouchMode());
		assertFalse(field.hasFocus());
		assertEquals(View.VISIBLE, a.findViewById(R.id.map).getVisibility());
		assertNotEquals(View.VISIBLE, a.findViewById(R.id.searchList).getVisibility());

		// A tap on the empty field lists the history, newest pick first.
		tap(field);
		assertEquals(List.of("서울역"), rows());
		pick("광화문", "광화문");
		tap(field);
		assertEquals(View.VISIBLE, a.findViewById(R.id.searchList).getVisibility());
		assertEquals(List.of("광화문", "서울역"), rows());

		// back hides the list and takes the focus off the field: a tap on the remote button opens it
		a.onBackPressed();
		// The tap goes through touch handling, so it reaches the remote button only once back has
		// taken the focus off the field.
		tap(a.findViewById(R.id.btnRemote));
		assertEquals(Mando_remote_main.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void fullMapModeShowsTheQuickMenu() throws Exception {
		pick("역", "서울역");
		// The clock moves one second after the toggle so the delayed switch to the full map
		// finishes before the visibilities are checked.
		click(R.id.btnHide);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, a.findViewById(R.id.bottomLayout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnQuickSend).getVisibility());

		// After the pick the zoom is 15, so one step in gives 16 and one step out gives 15 again.
		click(R.id.btnQuickZoomIn);
		assertEquals(16, map.getZoomLevel());
		click(R.id.btnQuickZoomOut);
		assertEquals(15, map.getZoomLevel());
		// The map is moved off the place, longitude first as the arguments show, so the position
		// button must bring it back to the picked place, not to the fix.
		map.setCenterPoint(127.0, 37.5, false);
		click(R.id.btnQuickPos);
		assertAt(37.5547, 126.9706, map.getCenterPoint());
		assertCode(37.5547, 126.9706, press(a.findViewById(R.id.btnQuickSend)));
		click(R.id.btnQuickRecent);
		assertEquals(Mando_Search_SendList.class.getName(), next().getComponent().getClassName());
		click(R.id.btnQuickFavorite);
		assertEquals(Mando_Search_FavoriteList.class.getName(), next().getComponent().getClassName());
		click(R.id.btnQuickParking);
		assertEquals(Mando_Search_Parking_Location.class.getName(), next().getComponent().getClassName());

		// Toggling again brings the bottom bar back and leaves the quick menu INVISIBLE rather
		// than GONE.
		click(R.id.btnHide);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottomLayout).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnQuickSend).getVisibility());
	}

	@Test
	public void addressBookPostalAddressIsSearchedAndThePlaceSavedToAPickedContact() throws Exception {
		// A contacts provider is registered under the contacts authority and given one
		// postal-address row, whose URI is later returned as the picker's answer.
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		ContentValues postal = new ContentValues();
		postal.put(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
		postal.put(StructuredPostal.DATA1, CITY_HALL);
		Uri picked = a.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, postal);

		click(R.id.loadAddress);
		Intent picker = next();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(StructuredPostal.CONTENT_URI, picker.getData());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked postal text is searched, so the name view shows the place found there while
		// the address view shows the postal text.
		waitFor(() -> text(R.id.featureName).length() > 0);
		assertEquals("서울특별시청", text(R.id.featureName));
		assertEquals(CITY_HALL, text(R.id.address));

		// Saving picks a contact and then opens its edit screen, with the current address in the
		// postal extra.
		click(R.id.saveAddress);
		picker = next();
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
		Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1");
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
		Intent edit = next();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(contact, edit.getData());
		assertEquals(CITY_HALL, edit.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
	}

	@Test
	public void withoutAFixDistancesAreUnknownAndThePositionButtonWaitsForIt() throws Exception {
		// A second screen on a new host gets no fix, and the shared location is cleared, so
		// distances read as unknown.
		start();
		SearchCommonActivity.mGpsLocation = null;
		assertEquals("알수없음", ((TextView) row(search("세종로").get(0), R.id.itemDistance)).getText());
		// Without a fix, the position button only toasts and does not start tracking. Once a fix
		// arrives, the location icon shows there, and the next press tracks and centres on it.
		click(R.id.btnCurrentPoint);
		assertEquals("GPS 위치를 탐색중입니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(map.getIsTracking());
		Host.gpsFix(37.57, 126.99);
		idle();
		assertTrue(map.getIconVisibility());
		assertAt(37.57, 126.99, map.getLocationPoint());
		click(R.id.btnCurrentPoint);
		assertTrue(map.getIsTracking());
		assertAt(37.57, 126.99, map.getCenterPoint());
	}

	@Test
	public void remoteButtonAndOptionMenuOpenTheRemote() throws Exception {
		// Opening the remote also finishes the search screen.
		click(R.id.btnRemote);
		assertEquals(Mando_remote_main.class.getName(), next().getComponent().getClassName());
		assertTrue(a.isFinishing());

		setUp();
		// The menu opens as a popup activity for a result; answering with menu 1 opens the remote
		// with startOption 2 and finishes the search screen.
		a.openOptionsMenu();
		idle();
		Intent menu = next();
		assertEquals(Popup_Option_Menu.class.getName(), menu.getComponent().getClassName());
		shadowOf(a).receiveResult(menu, Activity.RESULT_OK, new Intent().putExtra("menu", 1));
		Intent remote = next();
		assertEquals(Mando_remote_main.class.getName(), remote.getComponent().getClassName());
		assertEquals(2, remote.getIntExtra("startOption", 0));
		assertTrue(a.isFinishing());
	}
}
