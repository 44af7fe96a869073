/*
 * Follows parking photos through the app: a photo comes in from the camera or is shared from
 * elsewhere, is saved with its address and memo on the save screen, then is listed, edited,
 * deleted, or opened on a map that draws a route and sends the place. A MediaStore provider is
 * registered so camera output and shared photos resolve to files, and the test writes the JPEG
 * itself where the camera would. Screens started for a result are built from their intents, and
 * their results are handed back to the list with receiveResult, while saved rows are read straight
 * from SendToCarDB. The GPS fix held in a static of SearchCommonActivity is saved before each test
 * and restored after it.
 */
package com.welvodor.app.sendtocar.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.tmap.TMapViewEx;
import com.skt.Tmap.TMapPolyLine;
import com.welvodor.app.sendtocar.Host;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.mediastore.MediaStoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Parking photos: camera, save screen, list, edit, delete, map view, and a photo shared in. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTest {

	/** Seoul Station, a place of the map stand-in's data. */
	private static final String ADDRESS = "서울 중구 봉래동2가 122";

	/**
	 * The static GPS fix as setUp found it, put back in tearDown because two tests replace it.
	 */
	private Location foundFix;
	private Activity list;
	/**
	 * The intent that opened the current save screen; ok passes it back as the request that the
	 * result answers.
	 */
	private Intent saveIntent;
	/**
	 * A second handle on the app's database, for checking rows without going through the screens.
	 */
	private SendToCarDB db;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// It is registered under the real MediaStore authority so the screens' media queries and
		// inserts reach it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		foundFix = SearchCommonActivity.mGpsLocation;
		db = new SendToCarDB(RuntimeEnvironment.getApplication());
		// The parking list is the screen every flow starts from and reports back to.
		list = Robolectric.buildActivity(Mando_Search_Parking_Location.class).setup().get();
	}

	@After
	public void tearDown() {
		SearchCommonActivity.mGpsLocation = foundFix;
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 30 seconds, running the main looper and sleeping 20 ms of real time each
		// round, and fails with "timed out" instead of looping on.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A small JPEG, with EXIF GPS at Seoul Station when gps, as the camera or the gallery leaves it. */
	private static void writePhoto(File photo, boolean gps) throws Exception {
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank 64 by 48 bitmap will do; the thumbnail test reads its width back as 64 / 4 =
			// 16.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (gps) {
			ExifInterface exif = new ExifInterface(photo.getPath());
			// EXIF stores degrees, minutes and seconds as rationals: 37 + 33/60 + 16.92/3600 ≈
			// 37.5547 north and 126 + 58/60 + 14.16/3600 ≈ 126.9706 east, the point that the route
			// and the sent code are checked against.
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "37/1,33/1,1692/100");
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "126/1,58/1,1416/100");
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
			exif.saveAttributes();
		}
	}

	/** Add, the test playing the phone's camera; returns the save screen once it shows the place. */
	private Mando_Search_Parking_Save takePhoto(boolean gps) throws Exception {
		list.findViewById(R.id.btnAdd).performClick();
		// The add button starts the camera for a result, and its intent carries the output uri.
		Intent camera = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Android made the file:// EXTRA_OUTPUT a media uri; the camera writes the file behind it (closing a
		// ParcelFileDescriptor fails on Java 17 without java.io opened to Robolectric)
		Cursor output = list.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// The provider must have a row for the output uri whose DATA column holds the file path.
		assertTrue(output.moveToFirst());
		writePhoto(new File(output.getString(0)), gps);
		// The camera answers OK with no data intent, as cameras that only write EXTRA_OUTPUT do;
		// the list then starts the save screen for a result.
		shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
		return open(shadowOf(list).getNextStartedActivityForResult().intent);
	}

	private Mando_Search_Parking_Save open(Intent intent) throws Exception {
		saveIntent = intent;
		Mando_Search_Parking_Save save = Robolectric.buildActivity(Mando_Search_Parking_Save.class, intent).setup().get();
		// The test waits for the location text to be filled instead of reading it at once.
		idleUntil(() -> text(save.getWindow().getDecorView(), R.id.location).length() > 0);
		return save;
	}

	/** Writes the memo, presses OK and hands the result to the list. */
	private void ok(Activity save, String memo) {
		((TextView) save.findViewById(R.id.etMemo)).setText(memo);
		save.findViewById(R.id.btnAgree).performClick();
		assertTrue(save.isFinishing());
		// The save screen's result reaches the list as the answer to saveIntent, the same way a
		// real return would.
		shadowOf(list).receiveResult(saveIntent, shadowOf(save).getResultCode(), null);
	}

	private View row(int position) {
		ListView rows = list.findViewById(R.id.parkingList);
		// Checking the count first means each caller also proves there are exactly position + 1
		// rows.
		assertEquals(position + 1, rows.getAdapter().getCount());
		// The row is built anew through the adapter with no view to reuse, so it shows current
		// data whether or not the ListView has laid out.
		return rows.getAdapter().getView(position, null, rows);
	}

	@Test
	public void photoWithGpsSavesWithItsAddressAndMemo() throws Exception {
		Mando_Search_Parking_Save save = takePhoto(true);
		assertEquals(ADDRESS, text(save.getWindow().getDecorView(), R.id.location));
		assertTrue(((ImageView) save.findViewById(R.id.previewImg)).getDrawable() != null);
		ok(save, "B2 기둥 14");

		View row = row(0);
		assertEquals(ADDRESS, text(row, R.id.itemAddress));
		assertEquals("B2 기둥 14", text(row, R.id.itemMemo));
		// the thumbnail is the photo read at a quarter of its size
		assertEquals(16, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbImg)).getDrawable()).getBitmap().getWidth());
		// The empty-list notice is hidden once a row exists.
		assertEquals(View.GONE, list.findViewById(R.id.notiMsg).getVisibility());
	}

	@Test
	public void photoTakenWhileTheListWasRecreatedStillOpensTheSaveScreen() {
		ActivityController<Mando_Search_Parking_Location> screen = Robolectric.buildActivity(Mando_Search_Parking_Location.class).setup();
		screen.get().findViewById(R.id.btnAdd).performClick();
		Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
		screen.recreate(); // the system took the list back while the camera was in front
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// The save screen still gets the photo's path, a file under sendtocar/parking named by an
		// eight-digit and a six-digit stamp.
		Uri photo = shadowOf(screen.get()).getNextStartedActivityForResult().intent.getData();
		assertTrue(photo.getPath(), photo.getPath().matches(".*/sendtocar/parking/\\d{8}_\\d{6}\\.jpg"));
	}

	@Test
	public void photoWithoutGpsSavesWithNoGpsTextAndItsRowAlerts() throws Exception {
		ok(takePhoto(false), "");
		// With no GPS, the row shows the no-GPS text where the address would be.
		assertEquals("사진에 GPS 정보가 없습니다.", text(row(0), R.id.itemAddress));

		// Earlier starts are cleared so the null check below covers only the row click.
		shadowOf(list).clearNextStartedActivities();
		row(0).findViewById(R.id.itemLayout).performClick();
		// Clicking the row opens an alert that mentions GPS instead of the map screen.
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertMessage).contains("GPS"));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void editChangesTheMemo() throws Exception {
		ok(takePhoto(true), "old");
		row(0).findViewById(R.id.itemEditBtn).performClick();
		// The edit button starts the save screen for a result, filled in from the row.
		Mando_Search_Parking_Save edit = open(shadowOf(list).getNextStartedActivityForResult().intent);
		assertEquals("old", text(edit.getWindow().getDecorView(), R.id.etMemo));
		ok(edit, "new");

		assertEquals("new", text(row(0), R.id.itemMemo));
		// Changing the memo keeps the stored address.
		assertEquals(ADDRESS, text(row(0), R.id.itemAddress));
	}

	@Test
	public void deleteAsksThenRemoves() throws Exception {
		ok(takePhoto(true), "");
		row(0).findViewById(R.id.itemDelete).performClick();
		// The click only asks; the row stays in the database until OK.
		assertEquals(1, db.SelectParking().size());

		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		assertEquals(0, db.SelectParking().size());
		assertEquals(0, ((ListView) list.findViewById(R.id.parkingList)).getAdapter().getCount());
		// With no rows left, the empty-list notice shows again.
		assertEquals(View.VISIBLE, list.findViewById(R.id.notiMsg).getVisibility());
	}

	@Test
	public void rowOpensTheRouteFromTheGpsFixThatSendsSharesAndToggles() throws Exception {
		Robolectric.buildActivity(Mando_Search_Main.class).setup();
		Host.gpsFix(37.5665, 126.9780);
		ok(takePhoto(true), "");
		row(0).findViewById(R.id.itemLayout).performClick();
		Activity view = Robolectric.buildActivity(Mando_Search_Parking_Location_View.class, shadowOf(list).getNextStartedActivity()).setup().get();
		TMapViewEx map = view.findViewById(R.id.map);
		// The route appears only after pending work runs, so the test waits for a path before
		// reading it.
		idleUntil(() -> map.GetTMap().getTMapPath() != null);
		TMapPolyLine route = map.GetTMap().getTMapPath();
		// The route starts at the device fix and ends at the photo's longitude 126.9706, within
		// 1e-5.
		assertEquals(37.5665, route.getLinePoint().get(0).getLatitude(), 1e-9);
		assertEquals(126.9706, route.getLinePoint().get(route.getLinePoint().size() - 1).getLongitude(), 1e-5);

		view.findViewById(R.id.sendLayout).performClick();
		// The sent code is 01B followed by two whole numbers with a B between them.
		Matcher code = Pattern.compile("01B(\\d+)B(\\d+)").matcher(Host.heard());
		assertTrue(code.matches());
		// Each number is the coordinate times 360000, so 37.5547 gives about 13519692; the
		// tolerance of 3600 allows 0.01 degree.
		assertEquals(37.5547 * 360000, Long.parseLong(code.group(1)), 3600);
		assertEquals(126.9706 * 360000, Long.parseLong(code.group(2)), 3600);
		// Sending also records the place's address in history.
		assertEquals(ADDRESS, db.SelectHistory(false).get(0).GetAddress());
		// Five seconds of clock let the sound finish before the share button is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		view.findViewById(R.id.btnSharePopup).performClick();
		// Without the messaging app installed, sharing opens its store page instead.
		assertEquals("market://details?id=com.kakao.talk", shadowOf(view).getNextStartedActivity().getDataString());
		PackageInfo talk = new PackageInfo();
		talk.packageName = "com.kakao.talk";
		shadowOf(view.getPackageManager()).installPackage(talk);
		view.findViewById(R.id.btnSharePopup).performClick();
		Intent share = shadowOf(view).getNextStartedActivity();
		assertEquals("com.kakao.talk", share.getPackage());
		// Once the app is installed, the share intent targets that package and carries the
		// coordinates with six decimals.
		assertTrue(Uri.decode(share.getDataString()).contains("latlon=37.554700,126.970600"));

		// The location button hides the route, and a second press draws it again.
		view.findViewById(R.id.btnLocationShow).performClick();
		assertNull(map.GetTMap().getTMapPath());
		view.findViewById(R.id.btnLocationShow).performClick();
		idleUntil(() -> map.GetTMap().getTMapPath() != null);
	}

	@Test
	public void mapViewWithoutGpsFixToastsAndDrawsNoRoute() {
		SearchCommonActivity.mGpsLocation = null;
		// The view screen takes the place as a lat_long double array and an address extra.
		Intent intent = new Intent().putExtra("lat_long", new double[] { 37.5547, 126.9706 }).putExtra("address", ADDRESS);
		Activity view = Robolectric.buildActivity(Mando_Search_Parking_Location_View.class, intent).setup().get();
		// With no fix the screen shows a toast about GPS and draws no route.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("GPS"));
		assertNull(((TMapViewEx) view.findViewById(R.id.map)).GetTMap().getTMapPath());
	}

	@Test
	public void photoSharedFromAnotherAppOpensTheSaveScreen() throws Exception {
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "shared.jpg");
		writePhoto(photo, true);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, photo.getPath());
		// Inserting the path yields a content uri, the form a gallery would share.
		Uri stream = list.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, stream);
		// The manifest routes a shared JPEG to the save screen.
		assertEquals(Mando_Search_Parking_Save.class.getName(), list.getPackageManager().resolveActivity(send, 0).activityInfo.name);
		// setClass only makes the build explicit; the action and the stream extra are kept.
		Mando_Search_Parking_Save save = open(send.setClass(list, Mando_Search_Parking_Save.class));
		assertEquals(ADDRESS, text(save.getWindow().getDecorView(), R.id.location));
		// Started outside the list, the save screen writes the row itself, so there is no result
		// to hand back.
		save.findViewById(R.id.btnAgree).performClick();
		assertEquals(ADDRESS, db.SelectParking().get(0).GetAddress());
		// The stored image path is the shared file's own path.
		assertEquals(photo.getPath(), db.SelectParking().get(0).GetImgURL());
	}
}
