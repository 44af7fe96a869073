// Stand-in for the T map SDK's map view (an online tile renderer): keeps the map's state and draws
// the path, markers and position icon on a plain background, on a Web-Mercator scale by zoom level.
package com.skt.Tmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TMapView extends View {
	public interface OnLongClickListenerCallback {
		void onLongPressEvent(ArrayList<TMapMarkerItem> markerlist, ArrayList<TMapPOIItem> poilist, TMapPoint point);
	}

	public interface OnClickListenerCallback {
		boolean onPressEvent(ArrayList<TMapMarkerItem> markerlist, ArrayList<TMapPOIItem> poilist, TMapPoint point, PointF pointf);

		boolean onPressUpEvent(ArrayList<TMapMarkerItem> markerlist, ArrayList<TMapPOIItem> poilist, TMapPoint point, PointF pointf);
	}

	private static final int MIN_ZOOM = 7, MAX_ZOOM = 19;

	private int zoom = 15;
	private TMapPoint center = new TMapPoint(37.5665, 126.9780); // 서울시청
	private TMapPoint location;
	private boolean tracking, iconVisible = true;
	private Bitmap icon, pathStartIcon, pathEndIcon;
	private TMapPolyLine path;
	private final LinkedHashMap<String, TMapMarkerItem> markers = new LinkedHashMap<String, TMapMarkerItem>();
	private OnLongClickListenerCallback longClickListener;
	private OnClickListenerCallback clickListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestures;

	public TMapView(Context context) {
		super(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				center = pointAt(getWidth() / 2f + dx, getHeight() / 2f + dy);
				postInvalidate();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null)
					longClickListener.onLongPressEvent(markersAt(e.getX(), e.getY()), new ArrayList<TMapPOIItem>(), pointAt(e.getX(), e.getY()));
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		if (clickListener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
			ArrayList<TMapMarkerItem> hit = markersAt(e.getX(), e.getY());
			TMapPoint p = pointAt(e.getX(), e.getY());
			PointF pf = new PointF(e.getX(), e.getY());
			if (action == MotionEvent.ACTION_DOWN)
				clickListener.onPressEvent(hit, new ArrayList<TMapPOIItem>(), p, pf);
			else
				clickListener.onPressUpEvent(hit, new ArrayList<TMapPOIItem>(), p, pf);
		}
		return gestures.onTouchEvent(e);
	}

	public void setOnLongClickListenerCallback(OnLongClickListenerCallback listener) {
		longClickListener = listener;
	}

	public void setOnClickListenerCallBack(OnClickListenerCallback listener) {
		clickListener = listener;
	}

	/** No online service here: the key is not checked. */
	public void setSKTMapApiKey(String key) {
	}

	/** The stand-in has one language, map type and orientation. */
	public void setLanguage(int language) {
	}

	public void setMapType(int type) {
	}

	/**
	 * Compass mode is ignored here, so the map never turns, whereas the SDK's compass mode rotates
	 * the map to follow the device's heading.
	 */
	public void setCompassMode(boolean compass) {
	}

	/**
	 * A fixed 0 in this stub, since the map never rotates; the SDK returns the map's current
	 * rotation, so here getRotatedMapXForPoint and getRotatedMapYForPoint only shift by the centre
	 * and never rotate.
	 */
	public float getRotate() {
		return 0;
	}

	public void setZoomLevel(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		postInvalidate();
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getMaximumShownMapZoom() {
		return MAX_ZOOM;
	}

	public int getMinimumShownMapZoom() {
		return MIN_ZOOM;
	}

	/**
	 * The animate flag is ignored: the centre jumps at once, whereas the SDK moves the map
	 * smoothly when the flag is true.
	 */
	public void setCenterPoint(double longitude, double latitude, boolean animate) {
		center = new TMapPoint(latitude, longitude);
		postInvalidate();
	}

	public TMapPoint getCenterPoint() {
		return center;
	}

	public int getCenterPointX() {
		return getWidth() / 2;
	}

	public int getCenterPointY() {
		return getHeight() / 2;
	}

	/** The current position; the map follows it while tracking. */
	public void setLocationPoint(double longitude, double latitude) {
		location = new TMapPoint(latitude, longitude);
		if (tracking)
			center = location;
		postInvalidate();
	}

	public TMapPoint getLocationPoint() {
		return location;
	}

	public void setTrackingMode(boolean use) {
		tracking = use;
		if (use && location != null)
			center = location;
		postInvalidate();
	}

	public boolean getIsTracking() {
		return tracking;
	}

	public void setIcon(Bitmap b) {
		icon = b;
		postInvalidate();
	}

	public void setIconVisibility(boolean visible) {
		iconVisible = visible;
		postInvalidate();
	}

	public boolean getIconVisibility() {
		return iconVisible;
	}

	public void addMarkerItem(String id, TMapMarkerItem item) {
		item.id = id;
		markers.put(id, item);
		postInvalidate();
	}

	public TMapMarkerItem getMarkerItemFromID(String id) {
		return markers.get(id);
	}

	public void removeMarkerItem(String id) {
		markers.remove(id);
		postInvalidate();
	}

	public void addTMapPath(TMapPolyLine line) {
		path = line;
		postInvalidate();
	}

	public void removeTMapPath() {
		path = null;
		postInvalidate();
	}

	public TMapPolyLine getTMapPath() {
		return path;
	}

	public void setTMapPathIcon(Bitmap start, Bitmap end) {
		pathStartIcon = start;
		pathEndIcon = end;
		postInvalidate();
	}

	/** Centres the box and takes the largest zoom at which it fits the view. */
	public void zoomToTMapPoint(TMapPoint leftTop, TMapPoint rightBottom) {
		center = new TMapPoint((leftTop.getLatitude() + rightBottom.getLatitude()) / 2, (leftTop.getLongitude() + rightBottom.getLongitude()) / 2);
		for (zoom = MAX_ZOOM; zoom > MIN_ZOOM; zoom--)
			if (Math.abs(worldX(rightBottom.getLongitude()) - worldX(leftTop.getLongitude())) <= getWidth()
					&& Math.abs(worldY(rightBottom.getLatitude()) - worldY(leftTop.getLatitude())) <= getHeight())
				break;
		postInvalidate();
	}

	public void refreshMap() {
		postInvalidate();
	}

	public int getRotatedMapXForPoint(double latitude, double longitude) {
		return (int) Math.round(getWidth() / 2.0 + worldX(longitude) - worldX(center.getLongitude()));
	}

	public int getRotatedMapYForPoint(double latitude, double longitude) {
		return (int) Math.round(getHeight() / 2.0 + worldY(latitude) - worldY(center.getLatitude()));
	}

	// Web Mercator: the world is 256 * 2^zoom pixels wide.
	private double worldSize() {
		return 256.0 * (1 << zoom);
	}

	private double worldX(double lon) {
		return (lon + 180) / 360 * worldSize();
	}

	private double worldY(double lat) {
		double r = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * worldSize();
	}

	private TMapPoint pointAt(float x, float y) {
		double wx = worldX(center.getLongitude()) + x - getWidth() / 2.0;
		double wy = worldY(center.getLatitude()) + y - getHeight() / 2.0;
		return new TMapPoint(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize())))), wx / worldSize() * 360 - 180);
	}

	private ArrayList<TMapMarkerItem> markersAt(float x, float y) {
		ArrayList<TMapMarkerItem> hit = new ArrayList<TMapMarkerItem>();
		for (TMapMarkerItem m : markers.values()) {
			Bitmap b = m.getIcon();
			int w = b != null ? b.getWidth() : 40, h = b != null ? b.getHeight() : 40;
			float left = screenX(m.getTMapPoint()) - w * m.getPositionX(), top = screenY(m.getTMapPoint()) - h * m.getPositionY();
			if (x >= left && x <= left + w && y >= top && y <= top + h)
				hit.add(m);
		}
		return hit;
	}

	private int screenX(TMapPoint p) {
		return getRotatedMapXForPoint(p.getLatitude(), p.getLongitude());
	}

	private int screenY(TMapPoint p) {
		return getRotatedMapYForPoint(p.getLatitude(), p.getLongitude());
	}

	private void drawIcon(Canvas canvas, Bitmap b, TMapPoint p, float ax, float ay) {
		if (b != null && p != null)
			canvas.drawBitmap(b, screenX(p) - b.getWidth() * ax, screenY(p) - b.getHeight() * ay, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
		TMapPolyLine line = path;
		if (line != null && !line.points.isEmpty()) {
			paint.setColor(Color.rgb(0x30, 0x70, 0xE0));
			paint.setStrokeWidth(line.width);
			for (int i = 1; i < line.points.size(); i++)
				canvas.drawLine(screenX(line.points.get(i - 1)), screenY(line.points.get(i - 1)), screenX(line.points.get(i)), screenY(line.points.get(i)), paint);
			drawIcon(canvas, pathStartIcon, line.points.get(0), 0.5f, 1f);
			drawIcon(canvas, pathEndIcon, line.points.get(line.points.size() - 1), 0.5f, 1f);
		}
		for (TMapMarkerItem m : markers.values())
			drawIcon(canvas, m.getIcon(), m.getTMapPoint(), m.getPositionX(), m.getPositionY());
		if (iconVisible)
			drawIcon(canvas, icon, location, 0.5f, 0.5f);
	}
}
