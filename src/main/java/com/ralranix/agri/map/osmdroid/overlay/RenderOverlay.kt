/*
 * Single osmdroid overlay that draws, and passes input to, every overlay held by the map's overlay
 * manager. Drawing has two passes. Visible osmdroid overlays draw as normal content, and visible
 * foreground overlays draw in the on-top pass through foregroundDraw. Touch and gesture events go
 * to the managed overlays in reversed manager order, and the first one that returns true stops the
 * dispatch; otherwise the base class handles the event. A touch-up listener is told of each
 * release no matter which overlay takes it.
 */
package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Canvas
import android.view.MotionEvent

import com.ralranix.agri.map.core.IDispose
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlayManager
import com.ralranix.agri.map.osmdroid.util.RendererCacheOverlay

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

class RenderOverlay(val map: IMap) : RendererCacheOverlay(), IDispose {

    private val overlayManager: IMapOverlayManager = map.overlayManager

    override fun drawContent(canvas: Canvas?, mapView: MapView?) {
        overlayManager.overlays().forEach {
            // An overlay that is both an osmdroid Overlay and a foreground overlay is drawn in
            // both passes.
            if (it.isVisible && it is Overlay) {
                it.draw(canvas, mapView, false)
            }
        }
    }

    override fun drawContentOnTop(canvas: Canvas?, mapView: MapView?) {
        overlayManager.overlays().forEach {
            if (it.isVisible && it is IMapForegroundOverlay) {
                // The canvas is asserted non-null, so a null canvas here throws.
                it.foregroundDraw(canvas!!, map)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {

        event?.let {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    // Runs before dispatch, so the listener hears every release even when an
                    // overlay consumes it.
                    onTouchUpListener?.onTouchUp()
                }
                else -> {}
            }
        }

        // Reversed order gives the overlays at the end of the manager's list the first chance to
        // handle the event.
        overlayManager.reversedOverlays().forEach {
            if (it is Overlay) {
                if (it.onTouchEvent(event, mapView)) {
                    return true
                }
            }
        }
        return super.onTouchEvent(event, mapView)
    }

    /**
     * Same first-consumer dispatch as onTouchEvent, applied to the press.
     */
    override fun onDown(e: MotionEvent?, mapView: MapView?): Boolean {
        overlayManager.reversedOverlays().forEach {
            if (it is Overlay) {
                if (it.onDown(e, mapView)) {
                    return true
                }
            }
        }
        return super.onDown(e, mapView)
    }

    override fun onDoubleTap(e: MotionEvent?, mapView: MapView?): Boolean {
        overlayManager.reversedOverlays().forEach {
            if (it is Overlay) {
                if (it.onDoubleTap(e, mapView)) {
                    return true
                }
            }
        }
        return super.onDoubleTap(e, mapView)
    }

    override fun onSingleTapConfirmed(e: MotionEvent?, mapView: MapView?): Boolean {
        overlayManager.reversedOverlays().forEach {
            if (it is Overlay) {
                if (it.onSingleTapConfirmed(e, mapView)) {
                    return true
                }
            }
        }
        return super.onSingleTapConfirmed(e, mapView)
    }

    override fun onLongPress(e: MotionEvent?, mapView: MapView?): Boolean {
        overlayManager.reversedOverlays().forEach {
            if (it is Overlay) {
                if (it.onLongPress(e, mapView)) {
                    return true
                }
            }
        }
        return super.onLongPress(e, mapView)
    }

    override fun dispose() {
        // Releases the cache inherited from RendererCacheOverlay; the managed overlays are not
        // disposed here.
        cache.release()
    }

    interface OnTouchUpListener {
        fun onTouchUp()
    }

    var onTouchUpListener: OnTouchUpListener? = null

}
