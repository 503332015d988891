/*
 * Wraps an osmdroid MapView behind the IMap interface. The constructor builds the view subclass
 * together with its camera, overlay manager, projection and a RenderOverlay, and wires them to
 * each other. osmdroid scroll and zoom callbacks arrive through MapListener and are fanned out as
 * MapScrollEvent and MapZoomEvent to registered IMapListeners. Taps detected by the inner view
 * reach IMapEventListeners as map clicks. Redraws go through invalidate, which is throttled, or
 * postInvalidate, which is not, and dispose tears the whole structure down.
 */
package com.ralranix.agri.map.osmdroid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.ralranix.agri.map.core.DebugConfig
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.IMapCamera
import com.ralranix.agri.map.core.IMapProjection
import com.ralranix.agri.map.core.event.IMapEventListener
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.IMapTouchListener
import com.ralranix.agri.map.core.event.MapScrollEvent
import com.ralranix.agri.map.core.event.MapZoomEvent
import com.ralranix.agri.map.core.model.CameraPosition
import com.ralranix.agri.map.core.overlay.IMapOverlayManager
import com.ralranix.agri.map.core.tile.IMapTileSource
import com.ralranix.agri.map.osmdroid.overlay.RenderOverlay
import com.ralranix.agri.map.osmdroid.util.RendererCache
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import kotlin.math.abs

class OsmMapImpl(context: Context) : IMap, MapListener {
    private val mapView: RendererCacheMapView
    /**
     * Each read returns the same mutable CameraPosition instance after refreshing its zoom and
     * target from the view, so a held reference changes on the next read.
     */
    override val cameraPosition: CameraPosition = CameraPosition()
        get() {
            field.zoom = mapView.zoomLevelDouble
            field.target = mapView.mapCenter.let {
                LatLng(it.latitude, it.longitude)
            }
            return field
        }
    /**
     * The add and remove methods below keep these lists free of duplicates, so each listener gets
     * one call per event.
     */
    private val mapListeners: ArrayList<IMapListener> = ArrayList()
    private val mapEventListeners: ArrayList<IMapEventListener> = ArrayList()
    private val mapCamera: IMapCamera
    override val overlayManager: OsmOverlayManager
    override val projection: OsmMapProjectionImpl

    private val renderOverlay: RenderOverlay

    /**
     * Time in milliseconds of the last redraw accepted by invalidate; no other method reads or
     * writes it.
     */
    private var lastInvalidateTime: Long = 0

    private var mapEventEnable = true
    private var mapTouchListener: IMapTouchListener? = null

    override val view: View
        get() = mapView

    override val camera: IMapCamera
        get() = mapCamera

    init {
        mapView = RendererCacheMapView(context)
        // The camera, overlay manager and projection all wrap the one view created just above.
        mapCamera = OsmMapCameraImpl(mapView)
        overlayManager = OsmOverlayManager(mapView)
        projection = OsmMapProjectionImpl(mapView)
        renderOverlay = RenderOverlay(this)

        mapView.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        mapView.setMultiTouchControls(true)
        mapView.controller.setZoom(18.0)
        // The view allows zoom up to 22 even past a tile source's own maximum; onZoom turns off
        // downloads beyond that maximum.
        mapView.setMaxZoomLevel(22.0)
        mapView.setZoomRounding(true)
        mapView.controller.setCenter(GeoPoint(28.615, 104.355))
        mapView.addMapListener(this)
        // Seeded from the view's resulting center and zoom rather than from the values requested
        // above.
        cameraPosition.target = mapView.mapCenter.let {
            LatLng(it.latitude, it.longitude)
        }
        cameraPosition.zoom = mapView.zoomLevelDouble.toDouble()


        renderOverlay.cache = RendererCache()
        // Touch-up notifications from the overlay go to whichever IMapTouchListener is set at that
        // moment, or nowhere if none is set.
        renderOverlay.onTouchUpListener = (object : RenderOverlay.OnTouchUpListener {
            override fun onTouchUp() {
                mapTouchListener?.onTouchUp(this@OsmMapImpl)
            }
        })

        //-- Map Click Listener
        mapView.onMapEventListener = object : RendererCacheMapView.OnMapEventListener {
            override fun onMapClick() {
                for (i in mapEventListeners) {
                    i.onMapClick(this@OsmMapImpl)
                }
            }

        }

        // The view keeps its own reference for dispatchDraw and onLayout, and the overlay is also
        // added to osmdroid's overlay list.
        mapView.renderOverlay = renderOverlay
        mapView.overlayManager.add(renderOverlay)
    }

    override fun setTileSource(mapTileSource: IMapTileSource) {
        // Implementations must also be an osmdroid ITileSource; anything else is rejected with
        // IllegalArgumentException before the view is touched.
        if (mapTileSource !is ITileSource) {
            throw IllegalArgumentException("please extend ITileSource")
        }
        mapView.setTileSource(mapTileSource as ITileSource)
    }

    override fun setMapTouchListener(listener: IMapTouchListener?) {
        this.mapTouchListener = listener
    }

    override val center: ILatLng
        get() = mapView.mapCenter.let {
            LatLng(it.latitude, it.longitude)
        }

    override val zoom: Double
        get() = mapView.zoomLevelDouble

    override fun removeMapListener(mapListener: IMapListener) {
        if (mapListeners.contains(mapListener)) {
            mapListeners.remove(mapListener)
        }
    }

    override fun addMapListener(mapListener: IMapListener) {
        if (!mapListeners.contains(mapListener)) {
            mapListeners.add(mapListener)
        }
    }

    override fun addMapEventListener(mapEventListener: IMapEventListener) {
        if (!mapEventListeners.contains(mapEventListener)) {
            mapEventListeners.add(mapEventListener)
        }
    }

    override fun removeMapEventListener(mapEventListener: IMapEventListener) {
        if (mapEventListeners.contains(mapEventListener)) {
            mapEventListeners.remove(mapEventListener)
        }
    }

    override fun setEnable(enable: Boolean) {
        mapView.isEnabled = enable
    }

    override fun setMapEventEnable(enable: Boolean) {
        mapEventEnable = enable
        // Clearing this stops tap detection in the inner view, but touches still go to osmdroid
        // first, so gestures keep working.
        mapView.mapEventEnable = enable
    }

    override fun invalidate() {
        //-- 绘制限频，一秒最多约30帧
        val currentTimeMillis = System.currentTimeMillis()
        // A call within 33 ms of the last accepted one is dropped, not deferred. For example,
        // calls at 0, 20 and 40 ms redraw at 0 and 40. Because the field starts at 0, the first
        // call always passes.
        if (currentTimeMillis - lastInvalidateTime < 33) {
            return
        }
        renderOverlay.requestInvalidate()
        mapView.invalidate()
        lastInvalidateTime = System.currentTimeMillis()
    }

    override fun postInvalidate() {
        // Bypasses the throttle and leaves lastInvalidateTime untouched.
        renderOverlay.requestInvalidate()
        mapView.invalidate()
    }

    override fun invalidateForeground() {
        // Unlike the two methods above, this skips renderOverlay.requestInvalidate.
        mapView.invalidate()
    }

    override fun dispose() {
        if (DebugConfig.DEBUG) {
            Log.i(javaClass.simpleName, "dispose()")
        }
        // Overlays and callbacks are detached before the view is disposed. The view's dispose only
        // drops its renderOverlay reference, after which dispatchDraw and onLayout skip the
        // overlay.
        mapView.overlayManager.clear()
        mapView.removeMapListener(this)
        mapView.onMapEventListener = null

        mapEventListeners.clear()
        mapListeners.clear()

        mapView.dispose()
        renderOverlay.dispose()
        overlayManager.dispose()
    }

    override fun onScroll(event: ScrollEvent?): Boolean {
        // A null event is reported as scroll position 0, 0.
        val x = event?.x ?: 0
        val y = event?.y ?: 0
        for (i in mapListeners) {
            i.onScroll(MapScrollEvent(this, x, y))
        }
        return false
    }

    override fun onZoom(event: ZoomEvent?): Boolean {
        // A null event counts as zoom 0.0, which keeps the data connection on for any tile source
        // maximum of zero or more.
        val zoomLevel: Double = event?.zoomLevel ?: 0.0
        val tileSource = mapView.tileProvider.tileSource
        // Network fetching is allowed only up to the tile source's maximum zoom. For example, with
        // a maximum of 19, zoom 19.0 downloads, while 19.5 or 20 does not.
        if (zoomLevel <= tileSource.maximumZoomLevel) {
            mapView.setUseDataConnection(true)
        } else {
            mapView.setUseDataConnection(false)
        }
        for (i in mapListeners) {
            i.onZoom(MapZoomEvent(this, zoomLevel))
        }
        return false
    }

    override fun getScreenRect(reuse: Rect?): Rect {
        return mapView.getScreenRect(reuse)
    }

    /**
     * osmdroid MapView subclass that draws the shared RenderOverlay above its children, forwards
     * layout changes to it, and turns short, still taps into delayed map-click callbacks that a
     * second tap cancels.
     */
    private class RendererCacheMapView : MapView {

        var renderOverlay: RenderOverlay? = null
        var mapEventEnable = true

        /**
         * Time and position of the last ACTION_DOWN, compared on ACTION_UP to decide whether the
         * touch was a tap.
         */
        private var startTouchTime: Long = System.currentTimeMillis()
        private var startX = 0f
        private var startY = 0f

        var onMapEventListener: OnMapEventListener? = null
        /**
         * Non-null only while a single tap waits to be reported; a second tap in that wait finds
         * it and cancels it.
         */
        private var clickRunnable: Runnable? = null

        constructor(context: Context?) : super(context)

        interface OnMapEventListener {
            /**
             * click map
             */
            fun onMapClick()
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            super.onLayout(changed, l, t, r, b)
            if (changed) {
                // Only real size or position changes reach the overlay.
                renderOverlay?.requestLayout()
                System.out.println("requestLayout()")
            }
        }

        override fun dispatchDraw(c: Canvas) {
            super.dispatchDraw(c)
            // Runs after super, so the overlay is drawn over the tiles and child views. When the
            // overlay has a cache canvas, the projection's save and restore calls bracket drawTest
            // on that canvas.
            renderOverlay?.let {
                if (it.hasCacheCanvas()) {
                    val cacheCanvas = it.getCacheCanvas()
                    projection.save(cacheCanvas, true, false)
                    it.drawTest(c, this)
                    projection.restore(cacheCanvas, false)
                } else {
                    it.drawTest(c, this)
                }
            }
        }

        override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
            // osmdroid always handles the event first; the code below only watches it and returns
            // the same result.
            val dispatchTouchEvent = super.dispatchTouchEvent(event)
            //不允许点击地图
            if (!mapEventEnable) {
                return dispatchTouchEvent
            }
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    startTouchTime = System.currentTimeMillis()
                    startX = event.x
                    startY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    // An up event that osmdroid consumed is not treated as a tap.
                    if (dispatchTouchEvent) {
                        return dispatchTouchEvent
                    }
                    // A tap must end under 150 ms after the down event, having moved less than 3
                    // dp on each axis, as converted by dp2px.
                    val endX = event.x
                    val endY = event.y
                    // 按下时间短且几乎不移动，认为是单击
                    if (System.currentTimeMillis() - startTouchTime < 150
                        && abs(startX - endX) < dp2px(3f)
                        && abs(startY - endY) < dp2px(3f)
                    ) {
                        // The first tap waits 302 ms before the click is reported. A second
                        // qualifying tap inside that window removes the pending runnable, so a
                        // double tap produces no map click at all.
                        if (clickRunnable == null) {
                            clickRunnable = object : Runnable {
                                override fun run() {
                                    onMapEventListener?.onMapClick()
                                    clickRunnable = null
                                }
                            }
                            handler.postDelayed(
                                clickRunnable!!,
                                302L
                            )
                        } else {
                            // 双击事件,抵消单击
                            handler.removeCallbacks(clickRunnable!!)
                            clickRunnable = null
                        }
                    }
                }
            }
            return dispatchTouchEvent
        }

        fun dp2px(dp: Float): Int {
            // Rounds to the nearest pixel. At density 2.0, 3 dp gives 3 * 2 + 0.5 = 6.5, which
            // truncates to 6.
            val scale = context.resources.displayMetrics.density
            return (dp * scale + 0.5f).toInt()
        }

        fun dispose() {
            renderOverlay = null
        }
    }


}
