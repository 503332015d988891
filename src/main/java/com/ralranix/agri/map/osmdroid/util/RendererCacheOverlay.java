/*
 * Base osmdroid overlay that draws subclass content through a RendererCache. While one finger
 * drags the map, the last rendered image is shifted instead of being redrawn. onTouchEvent records
 * touch and pinch state. drawTest reads that state and the requestLayout/requestInvalidate flags,
 * rebuilds the cache if needed, and redraws drawContent into it when dirty. Otherwise it shifts
 * the cached bitmap by how far the stored top-left geo point has moved on screen. draw does
 * nothing here, so drawing happens only through drawTest.
 */
package com.ralranix.agri.map.osmdroid.util;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * 加入移位的缓存.
 * 只改了move的时候，其余时候无效
 */
public abstract class RendererCacheOverlay extends Overlay {

    /**
     * requestInvalidate and requestLayout start true, so the first drawTest both builds the cache
     * and fills it.
     */
    private boolean requestInvalidate = true
                    ,requestLayout = true
                    ,cacheEnabled = true
                    ,isTouching = false
                    ,isZooming = false;
    private boolean postInvalidate;

    private long postInvalidateTime = 0;
    /**
     * Minimum gap in milliseconds between two repaints posted on finger-up.
     */
    private static final int TOUCH_UP_DELAY = 30;
    public RendererCache cache;
    public RendererCacheOverlay(){
        cache = new RendererCache();
    }
    private long lastInvalidateTime = 0;
    private double lastZoom = 0.0d;
    private boolean DEBUG = true;


    /* cache, the geoPoint of top left corner*/
    private GeoPoint leftTopGeoPoint;

    /**
     * After a pinch ends, the first single-pointer event forces a redraw, because the cache still
     * holds the pre-zoom image. Finger-up clears isTouching, so the next drawTest redraws fully.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        if(event.getPointerCount() > 1){
            isZooming = true;
        } else if(isZooming){
            isZooming = false;
            requestInvalidate = true;
        } else if(event.getAction() == MotionEvent.ACTION_DOWN){
            isTouching = true;
        }
        if(event.getAction() == MotionEvent.ACTION_UP) {
            isTouching = false;
            if(System.currentTimeMillis() - postInvalidateTime > TOUCH_UP_DELAY) {
                mapView.postInvalidate();
                postInvalidateTime = System.currentTimeMillis();
            }
        }
        return super.onTouchEvent(event, mapView);
    }

    @Override
    public void draw(Canvas canvas, MapView osmv, boolean shadow) {
    }

    public void drawTest(Canvas canvas, MapView osmv){
        Projection projection = osmv.getProjection();

        //第一次或者layout发生变化 重建缓存
        if(requestLayout || cache.getCanvas() == null){
            cache.rebuildCache(projection.getIntrinsicScreenRect());
            requestLayout = false;
        }

        //手势变化
        if(isZooming){
            return ;
        }

        //zoom变化 强制刷新
        if(lastZoom != projection.getZoomLevel() ){
            requestInvalidate();
        }
        lastZoom = projection.getZoomLevel();

        //是否需要成cache
        if(!isCacheEnabled()){
            drawContent(canvas, osmv);//不使用cache情况
            debugLog("renderer new content(no cache)");
            drawContentOnTop(canvas, osmv);
            return;
        }

        //是否需要刷新
        boolean dirty = requestInvalidate || !isTouching;

        if(dirty)
        {
            long t = System.currentTimeMillis();
            /* cache the geoPoint of the top left corner */
            leftTopGeoPoint = (GeoPoint) projection.fromPixels(0, 0, this.leftTopGeoPoint);
            cache.clear();
            drawContent(cache.getCanvas(), osmv);
            // Drawn unshifted, because the cache was just rendered for the current view.
            cache.renderer(canvas);
            lastInvalidateTime = System.currentTimeMillis();
            requestInvalidate = false;
        } else {
            //移动中：按缓存左上角经纬度的屏幕偏移绘制缓存
            if (leftTopGeoPoint == null && osmv.getScroller().isFinished()) {
                osmv.isAnimating();
            } else {
                IGeoPoint latLngO = projection.fromPixels(0, 0);
                Point p = projection.toPixels(leftTopGeoPoint, null);
                projection.rotateAndScalePoint(p.x, p.y, p);
                Point pO = projection.toPixels(latLngO, null);
                projection.rotateAndScalePoint(pO.x, pO.y, pO);
                // If the stored corner now projects to (-40, 10) and the current corner to (0, 0),
                // the cache is drawn at (-40, 10) and follows the drag.
                double offsetX = - pO.x + p.x;
                double offsetY = - pO.y + p.y;
                cache.renderer(canvas, (int) offsetX, (int) offsetY);
            }


        }
        //最上层渲染
        drawContentOnTop(canvas, osmv);
    }

    /**
     * Receives either the map canvas or the cache canvas, so it must draw only through the canvas
     * passed in.
     */
    public abstract void drawContent(Canvas canvas, MapView osmv);

    public void drawContentOnTop(Canvas canvas, MapView osmv){
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Only sets a flag, which the next drawTest uses and then resets after a full redraw.
     */
    public void requestInvalidate() {
        requestInvalidate = true;
    }

    public void postInvalidate() {
        postInvalidate = true;
    }

    public boolean hasCacheCanvas() {
        return null != cache.getCanvas();
    }

    public Canvas getCacheCanvas() {
        return cache.getCanvas();
    }

    public void requestLayout() {
        requestLayout = true;
    }

    private void debugLog(String content){
        if(DEBUG){
            System.out.println(content);
        }
    }
}
