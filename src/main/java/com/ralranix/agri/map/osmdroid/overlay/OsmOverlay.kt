/*
 * Lets an osmdroid Overlay act as an IMapOverlay. Visibility maps onto the osmdroid enabled flag,
 * and removal and redraw go through the owning map. A touch release or cancel triggers a map
 * redraw before osmdroid's default handling runs. Its own draw does nothing, so subclasses supply
 * the drawing. Two hit-test helpers serve subclasses: one for closed paths and one for line
 * segments within a pixel tolerance.
 */
package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.graphics.Region
import android.view.MotionEvent

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.util.ScreenMath

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

open class OsmOverlay(private val map: IMap) : Overlay(), IMapOverlay {

    override var id: String = ""

    override var isVisible: Boolean
        get() = isEnabled
        set(value) {
            isEnabled = value
        }

    override fun remove() {
        map.overlayManager.remove(this)
    }

    /**
     * Disposing detaches the overlay from the map's overlay manager.
     */
    override fun dispose() {
        remove()
    }

    override fun invalidate() {
        map.invalidate()
    }

    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                invalidate()
            }
        }

        // Invalidating does not mark the event handled; the return value is osmdroid's default.
        return super.onTouchEvent(event, mapView)
    }

    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
    }

    /**
     * 判断点是否在一个闭合区域内
     */
    fun contains(path: Path?, event: MotionEvent?): Boolean {
        if (null == event || null == path || path.isEmpty) {
            return false
        }
        val rectF = RectF()
        path.computeBounds(rectF, true)
        val region = Region()
        // The clip region is the path bounds truncated to integers, so a fractional edge such as
        // right=10.7 clips at 10.
        region.setPath(path, Region(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt()))
        // Touch coordinates are truncated the same way; a null or empty path or a null event has
        // already returned false.
        return region.contains(event.x.toInt(), event.y.toInt())
    }

    /**
     * 判断点是否在线范围内
     *
     * @param point             判断点
     * @param segmentPoint1     起始点
     * @param segmentPoint2     终点
     * @param conditionDistance 范围距离
     */
    fun isOnSegment(
        point: Point,
        segmentPoint1: Point,
        segmentPoint2: Point,
        conditionDistance: Double
    ): Boolean {
        val result =
            ScreenMath.getDistanceFromSegment(segmentPoint1, segmentPoint2, point)
        val projectPoint =
            ScreenMath.getProjectPoint(segmentPoint1, segmentPoint2, point)
        val onSegment =
            ScreenMath.isOnSegment(segmentPoint1, segmentPoint2, projectPoint, false)
        // Both conditions must hold: the ScreenMath distance must not exceed conditionDistance,
        // and the projected point must pass the on-segment check.
        return result <= conditionDistance && onSegment
    }

}
