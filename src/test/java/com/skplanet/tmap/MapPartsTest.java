/*
 * Robolectric tests of map pieces: an overlay's tap hit-test and icon drawing, a pedestrian route
 * search that draws its path, and stepping the zoom level. Each test builds its own map view. The
 * route test waits in real time for the search to finish, idling the main looper meanwhile.
 */
package com.skplanet.tmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;

import com.skt.Tmap.TMapPoint;
import com.skt.Tmap.TMapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class MapPartsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void overlayTapNearItsIconReportsThePointAndDrawsTheIconThere() {
		TMapView map = new TMapView(context);
		// The view needs a size before the overlay's point can be projected to screen pixels.
		map.layout(0, 0, 480, 800);
		AroundusOverlay overlay = new AroundusOverlay(context);
		overlay.setTMapPoint(map.getCenterPoint());
		Bitmap icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		overlay.setIcon(icon);
		List<int[]> points = new ArrayList<int[]>();
		overlay.SetOnPointTabUpListener((x, y) -> points.add(new int[] { x, y }));

		// Before the overlay is added to the map it has no ID, so even a tap right on its point is
		// not reported.
		overlay.onSingleTapUp(new PointF(240, 390), map);
		assertTrue("no ID, no tap", points.isEmpty());
		map.addMarkerItem("around", overlay);
		// This tap is 25 px below the point (240,390), beyond the 20 px half-height of the 40 px
		// icon, so it is not reported.
		overlay.onSingleTapUp(new PointF(240, 415), map);
		assertTrue(points.isEmpty());
		// anchored at the bottom centre (0.5, 1): the point moves up a quarter icon
		overlay.onSingleTapUp(new PointF(246, 396), map);
		// The listener gets the overlay's own point, not the tap position (246,396).
		assertArrayEquals(new int[] { 240, 390 }, points.get(0));

		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// ShadowCanvas records the bitmap draw, so its position can be read back as text: 240-20,
		// 390-20 gives (220,370).
		overlay.draw(canvas, map, false);
		// the icon's top left: its centre on that point
		assertTrue(ShadowCanvas.visualize(canvas).endsWith(" at (220,370)"));
	}

	@Test
	public void pedestrianRouteIsDrawnOnTheMap() throws Exception {
		TMapViewEx map = new TMapViewEx(context, null);
		TMapPoint start = new TMapPoint(37.5665, 126.9780), end = new TMapPoint(37.5700, 126.9830);
		// The search answers asynchronously and hands the path to addMapPath. The loop below idles
		// the main looper every 20 ms, for up to 30 s, until the map holds a path.
		new TMapSearchUtil(context).PedestrianDrawForMap(start, end, map::addMapPath);
		for (long t = System.currentTimeMillis(); map.GetTMap().getTMapPath() == null && System.currentTimeMillis() - t < 30000; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		List<TMapPoint> line = map.GetTMap().getTMapPath().getLinePoint();
		// assertSame requires the line to start and end with the very TMapPoint objects passed in.
		assertSame(start, line.get(0));
		assertSame(end, line.get(line.size() - 1));
	}

	@Test
	public void zoomStepsByOneAndStopsAtTheMapLimits() {
		TMapViewEx map = new TMapViewEx(context, null);
		TMapView view = map.GetTMap();
		map.ZoomIn();
		// One step up from a new map gives 16.
		assertEquals(16, view.getZoomLevel());
		// Ten more steps exceed the range left, so the level must stop at the maximum shown zoom
		// rather than pass it.
		for (int i = 0; i < 10; i++)
			map.ZoomIn();
		assertEquals(view.getMaximumShownMapZoom(), view.getZoomLevel());
		map.ZoomOut();
		assertEquals(view.getMaximumShownMapZoom() - 1, view.getZoomLevel());
		// Twenty steps down must likewise stop at the minimum.
		for (int i = 0; i < 20; i++)
			map.ZoomOut();
		assertEquals(view.getMinimumShownMapZoom(), view.getZoomLevel());
		// from the level the map shows, however it got there
		map.SetZoomLevel(10);
		map.ZoomIn();
		assertEquals(11, view.getZoomLevel());
	}
}
