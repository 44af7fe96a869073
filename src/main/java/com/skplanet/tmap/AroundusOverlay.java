/*
 * Draws a marker icon on a TMapView and reports taps that land near it. draw projects the marker's
 * latitude and longitude to rotated screen coordinates, undoes the map rotation on the canvas and
 * places the icon using the marker's position anchor. onSingleTapUp repeats the same projection
 * and anchor offset, then tests the tap against a square whose half-side is the radius times
 * screen density. When a listener is set, a hit passes the adjusted marker point to OnPoint. Both
 * methods compute the offset separately, so a change to one must be copied to the other.
 */
package com.skplanet.tmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welvodor.library.log.AppLog;
import com.skt.Tmap.TMapMarkerItem2;
import com.skt.Tmap.TMapView;

public class AroundusOverlay extends TMapMarkerItem2 {

    private OnPointTabUpListener mCallback;

    private Context mContext;
    private int x;
    private int y;

    /**
     * Filled once from the default display in the constructor; only its density is read, to scale
     * the hit radius to pixels.
     */
    private DisplayMetrics dm;

    public AroundusOverlay(Context context) {
        mContext = context;

        dm = new DisplayMetrics();
        WindowManager wmgr = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wmgr.getDefaultDisplay().getMetrics(dm);

    }

    // 풍선 클릭시 이벤트
    public void SetOnPointTabUpListener(OnPointTabUpListener listener) {
        mCallback = listener;
    }

    @Override
    public boolean onSingleTapUp(PointF point, TMapView mapview) {

        // Markers with no ID are never hit-tested and skip the base handler, returning false.
        if (getID() == null)
            return false;

        float r = getRadius() * dm.density;

        int ex = (int) point.x;
        int ey = (int) point.y;

        int x = mapview.getRotatedMapXForPoint(getTMapPoint().getLatitude(),getTMapPoint().getLongitude());
        int y = mapview.getRotatedMapYForPoint(getTMapPoint().getLatitude(),getTMapPoint().getLongitude());

        float xPos = getPositionX();
        float yPos = getPositionY();

        int nPos_x = 0;
        int nPos_y = 0;



        int nMarkerIconWidth = getIcon().getWidth() / 2;
        int nMarkerIconHeight = getIcon().getHeight() / 2;


        // 마커 기준점(position)에 따른 아이콘 위치 보정
        if(!(xPos > 1.0) && !(yPos > 1.0)){


            // Both branches yield the truncated value of (0.5 - position) times half the icon
            // size. With a 40px-wide icon (half 20), position 0 gives +10, 0.5 gives 0 and 1 gives
            // -10; anchors above 1.0 leave the offset at zero.
            if(xPos < 0.5){
                nPos_x = (int) (-((0.5 - xPos) * nMarkerIconWidth)) * -1;

            }else{
                nPos_x = (int) ((xPos - 0.5) * nMarkerIconWidth)*-1;
            }

            if(yPos < 0.5){
                nPos_y = (int) (-((0.5 - yPos) * nMarkerIconHeight)) * -1;
            }else{
                nPos_y = (int) ((yPos - 0.5) * nMarkerIconHeight)*-1;
            }
        }


        x = x + nPos_x;
        y = y + nPos_y;

        // The hit area is a square, not a circle: a tap 10px right and 10px down of the point
        // counts whenever r is at least 10.
        if(Math.abs(x - ex) <=  r && Math.abs(y - ey) <= r
                && mCallback != null)  {

            mCallback.OnPoint(x, y);
        }



        AppLog.e(mContext,"onSingleTapUp");
        // The base handler runs whether or not the callback fired, and its result is returned.
        return super.onSingleTapUp(point, mapview);

    }

    @Override
    public void draw(Canvas canvas, TMapView mapview,boolean showCallout) {

        x = mapview.getRotatedMapXForPoint(getTMapPoint().getLatitude(),getTMapPoint().getLongitude());
        y = mapview.getRotatedMapYForPoint(getTMapPoint().getLatitude(),getTMapPoint().getLongitude());

        // The save and restore pair keeps this rotation and translation from affecting anything
        // else drawn on the same canvas.
        canvas.save();
        canvas.rotate(-mapview.getRotate(), mapview.getCenterPointX(),
                mapview.getCenterPointY());
        float xPos = getPositionX();
        float yPos = getPositionY();

        int nPos_x = 0;
        int nPos_y = 0;

        int nMarkerIconWidth = getIcon().getWidth() / 2;
        int nMarkerIconHeight = getIcon().getHeight() / 2;

        // 마커 기준점(position)에 따른 아이콘 위치 보정
        if(!(xPos > 1.0) && !(yPos > 1.0)){


            if(xPos < 0.5){
                nPos_x = (int) (-((0.5 - xPos) * nMarkerIconWidth)) * -1;

            }else{
                nPos_x = (int) ((xPos - 0.5) * nMarkerIconWidth)*-1;
            }

            if(yPos < 0.5){
                nPos_y = (int) (-((0.5 - yPos) * nMarkerIconHeight)) * -1;
            }else{
                nPos_y = (int) ((yPos - 0.5) * nMarkerIconHeight)*-1;
            }
        }

        // Puts the bitmap's top-left half an icon left and up of the point, plus the anchor
        // offset; with anchor 0.5, 0.5 the icon is centred on the point.
        canvas.translate(x - nMarkerIconWidth + nPos_x, y - nMarkerIconHeight + nPos_y);
        canvas.drawBitmap(getIcon(), 0, 0, null);
        canvas.restore();
    }

}
