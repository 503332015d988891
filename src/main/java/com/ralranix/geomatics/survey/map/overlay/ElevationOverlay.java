/*
 * Draws a yellow target at the center of the map view, plus a labelled marker for each elevation
 * result. On each draw it refreshes the projection and the screen center, and writes the
 * geographic position under the center into mLocation. A single tap within R pixels of the center
 * sends that location to GeoApiHelp.getElevation as a one-item request. Returned results are added
 * to the marker list and the map is redrawn. Taps rely on the center values set by the previous
 * draw, so before the first draw they test against zero.
 */
package com.ralranix.geomatics.survey.map.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.ralranix.agri.common.utils.FloatFormat;
import com.ralranix.agri.map.core.IMap;
import com.ralranix.agri.map.core.overlay.IMapOverlay;
import com.ralranix.geomatics.cloud.GeoApiHelp;
import com.ralranix.geomatics.cloud.model.geo.ElevationBean;
import com.ralranix.geomatics.cloud.model.geo.GeoApiResult;
import com.ralranix.geomatics.cloud.model.geo.Location;
import com.ralranix.geomatics.cloud.model.geo.Locations;
import com.ralranix.geomatics.utils.executor.SimpleTask;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

import timber.log.Timber;

public class ElevationOverlay extends Overlay implements IMapOverlay {
    /**
     * 靶心圆外半径
     */
    private static final int R = 50;
    /**
     * Used to remove this overlay from the map and to request redraws.
     */
    private final IMap mMap;
    private final Paint mStrokePaint = new Paint();
    private Paint mCachePaint = new Paint();
    /**
     * 填充颜色画笔
     */
    private Paint mFillPaint = new Paint();
    /*
     * 文本画笔
     */
    private Paint mTextPaint = new Paint();
    /**
     * Set in draw, and used by drawCenterPoint and toScreenPoint. It is null until the first draw.
     */
    private Projection mProjection;
    private Rect mScreenBound;
    /**
     * Pixel center of the screen rectangle from the last draw. onSingleTapConfirmed reads it for
     * its hit test.
     */
    private int mCenterX;
    private int mCenterY;
    /**
     * One object, overwritten on every draw and also returned by getLocation. The elevation
     * request sends this same object, so it carries whatever position is at the center when the
     * request is built.
     */
    private Location mLocation;

    private String id = "";

    /**
     * Markers to draw. The list only grows until clearElevations is called.
     */
    private List<ElevationBean> elevations = new ArrayList<>();

    public ElevationOverlay(IMap map) {
        mMap = map;
        mStrokePaint.setStyle(Paint.Style.STROKE);//设置填充样式
        mStrokePaint.setStrokeWidth(3.0f);//设置笔刷宽度
        mStrokePaint.setColor(Color.YELLOW);
        mStrokePaint.setAntiAlias(true);//设置抗锯齿
        mCachePaint.setStyle(Paint.Style.FILL);//设置填充样式
        mCachePaint.setAntiAlias(true);//设置抗锯齿
        /*填充颜色设置*/
        mFillPaint.setStyle(Paint.Style.FILL);//设置填充样式
        mFillPaint.setAntiAlias(true);//设置抗锯齿
        mFillPaint.setColor(Color.YELLOW);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(26);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mLocation = new Location();
    }

    @Override
    public void remove() {
        mMap.getOverlayManager().remove(this);
    }

    @Override
    public boolean isVisible() {
        return this.isEnabled();
    }

    @Override
    public void setVisible(boolean visible) {
        this.setEnabled(visible);
    }


    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow pass is skipped, so the overlay is painted once per frame.
        if (shadow) {
            return;
        }
        mProjection = mapView.getProjection();
        mScreenBound = mProjection.getScreenRect();
        mCenterX = mScreenBound.centerX();
        mCenterY = mScreenBound.centerY();
        canvas.save();
        drawCenterPoint(canvas);
        drawElevations(canvas);
        canvas.restore();
    }


    /**
     * Draws a 50 px ring, a 4 px center dot and four ticks running from the ring inward to 25 px
     * on each side. It then stores the geographic point under the center.
     */
    private void drawCenterPoint(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, R, mStrokePaint);
        canvas.drawCircle(mCenterX, mCenterY, 4, mFillPaint);

        canvas.drawLine(mCenterX - R, mCenterY, mCenterX - R / 2.0f, mCenterY, mStrokePaint);
        canvas.drawLine(mCenterX + R, mCenterY, mCenterX + R / 2.0f, mCenterY, mStrokePaint);

        canvas.drawLine(mCenterX, mCenterY - R, mCenterX, mCenterY - R / 2.0f, mStrokePaint);
        canvas.drawLine(mCenterX, mCenterY + R, mCenterX, mCenterY + R / 2.0f, mStrokePaint);

        IGeoPoint geoPoint = mProjection.fromPixels(mCenterX, mCenterY);
        mLocation.setLat(geoPoint.getLatitude());
        mLocation.setLng(geoPoint.getLongitude());
    }

    private void drawPoint(Canvas canvas, Point point) {
        // Each marker is a ring one third of R (about 16.7 px) with the same 4 px dot.
        canvas.drawCircle(point.x, point.y, R / 3.0f, mStrokePaint);
        canvas.drawCircle(point.x, point.y, 4, mFillPaint);
    }

    private void drawElevations(Canvas canvas) {
        if (elevations.size() > 0) {
            for (ElevationBean elevation : elevations) {
                double ele = elevation.getElevation();
                Point point = toScreenPoint(elevation.getLat(), elevation.getLng());
                drawPoint(canvas, point);
                // The value is formatted by FloatFormat.f1 with an "m" suffix. The text sits 25 px
                // right of the marker and 12 px lower, which clears the marker ring.
                canvas.drawText(FloatFormat.f1(ele) + "m", point.x + 25, point.y + 12, mTextPaint);
            }
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        float x = e.getX();
        float y = e.getY();

        // Straight-line pixel distance from the tap to the center. With the center at (540, 960),
        // a tap at (570, 1000) gives √(30² + 40²) = 50. That is not below R, so the tap does
        // nothing.
        double calucR = Math.sqrt((x - mCenterX) * (x - mCenterX) + (y - mCenterY) * (y - mCenterY));

        if (calucR < R) {
            addElevation();
        }
        // The tap is not consumed here. The superclass result is returned, so other handling still
        // applies.
        return super.onSingleTapConfirmed(e, mapView);
    }

    private Point toScreenPoint(double lat, double lng) {
        GeoPoint geoPoint = new GeoPoint(lat, lng);
        // Passing null lets the projection return a new Point, so no Point is shared between
        // markers.
        return mProjection.toPixels(geoPoint, null);
    }

    public void addElevations(ElevationBean elevations) {
        this.elevations.add(elevations);
    }

    public void clearElevations() {
        elevations.clear();
    }

    public Location getLocation() {
        return mLocation;
    }

    private void addElevation() {
        // run() wraps mLocation in a one-item Locations request. It returns data only when the
        // status is 200 and null otherwise. onSuccess copies each returned bean into the marker
        // list.
        new SimpleTask<List<ElevationBean>>() {
            @Override
            protected List<ElevationBean> run() throws Exception {
                List<Location> list = new ArrayList<>();
                list.add(mLocation);
                Locations locations = new Locations();
                locations.locations = list;
                Timber.d("elevation location:" + new Gson().toJson(locations));
                GeoApiResult<List<ElevationBean>> result = GeoApiHelp.getElevation(locations);
                if (result.getStatus() == 200) {
                    return result.getData();
                }
                return null;
            }

            @Override
            public void onSuccess(List<ElevationBean> elevationBeans) {
                if (elevationBeans != null && elevationBeans.size() > 0) {
                    for (ElevationBean elevation : elevationBeans) {
                        addElevations(elevation);
                    }
                }
                // The map redraws even when no elevations came back. The next draw also refreshes
                // mLocation.
                mMap.invalidate();
            }

            @Override
            public void onError(Throwable e) {
                // Errors go to SimpleTask's default handling. No marker is added and the map is
                // not redrawn.
                super.onError(e);
            }

        }.start();
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Delegates to the map, which repaints every overlay, not only this one.
     */
    @Override
    public void invalidate() {
        mMap.invalidate();
    }

    @Override
    public void dispose() {
    }
}
