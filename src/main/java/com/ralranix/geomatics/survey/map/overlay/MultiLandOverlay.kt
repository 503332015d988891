/*
 * Draws a list of land parcels on an osmdroid map and maps screen taps back to parcels. Each draw
 * stores the current projection, and tap handling converts every parcel's lat/lng points to screen
 * pixels, then tests the tap against JTS geometry. Parcels of the INSPECT planning type are
 * hit-tested as a buffered line; all others are hit-tested as a closed polygon. Selection is kept
 * as list indexes and focus as one index, both resolved by guid against the list. Replacing the
 * list through the lands setter resets the selection.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.text.TextUtils
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.MotionEvent

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.operation.buffer.BufferParameters
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.survey.map.interfaces.IMultiLandOverlay
import com.ralranix.geomatics.survey.map.interfaces.OnLandsClickListener
import com.ralranix.geomatics.survey.map.utils.LandDrawUtil
import com.dorravia.support.geo.ILatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import timber.log.Timber

/**
 * 地块（块）列表显示
 */
class MultiLandOverlay : OsmdroidBufferedOverlay(), IMultiLandOverlay {

    /**
     * A shared flag across all instances; draw only logs it and resets it to false.
     */
    companion object {
        var layoutChange = false
    }

    override var id: String = ""
    private var boundColor = Color.WHITE
    private var boundSelectedColor = 0xFF00FF00.toInt()
    private var refLineColor = 0x40FFFF00
    private var barrierColor = 0xFFAA0000.toInt()

    private var boundWidth = 2f
    private val refLineWidth = 2f
    override var isClickable: Boolean = true

    private val geometryFactory = GeometryFactory()

    private val landList = ArrayList<Land>()
    private val touchDownLands = ArrayList<Land>()

    /**
     * Keyed by list index (the value repeats the key); entries point into landList, so they become
     * meaningless once the list changes.
     */
    private val selectedIndexes = SparseIntArray()
    private val unSprayCache = SparseArray<List<ILatLng>>()
    /**
     * A value of -1 means no focus; it is not cleared when the land list is replaced.
     */
    private var focusIndex = -1
    private val landDrawUtil = LandDrawUtil()

    /**
     * Set only in draw, so getLand must not run before the first draw or the lateinit access
     * throws.
     */
    private lateinit var projection: Projection
    private lateinit var screenBound: Rect
    private val reusePoint = Point()
    private var onLandsClickListener: OnLandsClickListener? = null

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {

        if (layoutChange) {
            Timber.d("MultiLandOverlay重新计算缓冲大小")
            layoutChange = false
        }

        // The projection is saved even when the list is empty, so later getLand calls see the
        // current map state.
        projection = pj

        if (landList.isEmpty()) {
            return
        }
        screenBound = pj.screenRect

        // Every land is drawn unselected first. The selected land is then drawn a second time with
        // both flags true.
        landList.forEachIndexed { index, land ->
            val isSelect = selectedIndexes.get(index, -1) > -1
            val isFocus = (focusIndex == index)
            landDrawUtil.drawLand(canvas, mapView, land, false, false)
        }
        // the selected land is drawn last so it stays on top
        getSelectedLand()?.let { land ->
            landDrawUtil.drawLand(canvas, mapView, land, true, true)
        }
    }

    /**
     * Returns the listener's result, or false when no listener is set, so the tap can fall through
     * to other overlays.
     */
    override fun onSingleTapConfirmed(e: MotionEvent, mapView: MapView): Boolean {
        Timber.d("click map")
        return when {
            hitTest(e, mapView) -> {
                Timber.d("地块被点击")
                onLandsClickListener?.onLandsLClick(touchDownLands) ?: false
            }
            else -> false
        }
    }

    /**
     * The loop stops at the first match, so touchDownLands holds at most one land, the earliest
     * hit in list order.
     */
    private fun hitTest(event: MotionEvent, mapView: MapView): Boolean {

        // The previous hit result is cleared first, so clicks that are off report no hit.
        touchDownLands.clear()
        if (!isEnabled || !isClickable) {
            return touchDownLands.isNotEmpty()
        }

        if (landList.isEmpty()) {
            return touchDownLands.isNotEmpty()
        }

        // The tap is truncated to whole pixels to match the pixel-space coordinates built by
        // getCoordinates.
        val x = event.x.toInt()
        val y = event.y.toInt()
        val pj = mapView.projection
        touchDownLands.clear()
        for (land in landList) {
            val coors = getCoordinates(pj, land.points)
            // An INSPECT land drops the ring-closing point and becomes an open line. A tap counts
            // if it is within 256 pixels of the line; the flat caps add no area beyond the
            // endpoints.
            if (land.planingType == PlanningTypeEnum.INSPECT) {
                val line = geometryFactory.createLineString(coors.copyOfRange(0, coors.size - 1))
                if (line.buffer(256.0, 10, BufferParameters.CAP_FLAT).contains(geometryFactory.createPoint(Coordinate(x.toDouble(), y.toDouble())))) {
                    touchDownLands.add(land)
                    break
                }
            } else {
                // Other lands use the closed ring as a polygon. A point lying exactly on the
                // boundary is not contained.
                val polygon = geometryFactory.createPolygon(coors)
                if (polygon.contains(geometryFactory.createPoint(Coordinate(x.toDouble(), y.toDouble())))) {
                    touchDownLands.add(land)
                    break
                }
            }
        }
        return touchDownLands.isNotEmpty()
    }

    /**
     * toPixels writes into the shared reusePoint, so its values are copied into a new Coordinate
     * before the next conversion.
     */
    private fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate> {
        // One extra slot is reserved for the closing point. For three points, slots 0–2 are filled
        // and slot 3 repeats slot 0.
        val coors = Array(latLngs.size + 1) { Coordinate() }
        latLngs.forEachIndexed { index, latLng ->
            val point = pj.toPixels(GeoPoint(latLng.latitude, latLng.longitude), reusePoint)
            coors[index] = Coordinate(point.x.toDouble(), point.y.toDouble())
        }
        // close the ring with the first point
        coors[latLngs.size] = coors[0]
        return coors
    }

    override fun setBoundSelectedColor(boundSelectedColor: Int) {
        this.boundSelectedColor = boundSelectedColor
    }

    /**
     * The getter returns the live internal list. The setter copies the input, so later changes to
     * the caller's list are not seen.
     */
    override var lands: List<Land>?
        get() = landList
        set(lands) {
            selectedIndexes.clear()
            landList.clear()
            lands?.takeIf { it.isNotEmpty() }?.also {
                landList.addAll(it)
            }
            unSprayCache.clear()
        }

    private var selectedLand: Land? = null
    override fun getSelectedLand(): Land? {
        if (landList.size == 0) {
            return null
        }
        if (selectedIndexes.size() == 0) {
            return null
        }
        // SparseIntArray keeps its keys sorted, so this is the smallest selected index. For
        // example, after setSelectedIndexes(listOf(3, 1)) it returns land 1.
        val index = selectedIndexes.keyAt(0)
        return if (index > -1 && index < landList.size) {
            landList[selectedIndexes.keyAt(0)]
        } else null
    }

    /**
     * The guid match ignores case. A null land clears the selection, but a land with no match
     * leaves the current selection as it was.
     */
    override fun setSelectedLand(land: Land?) {
        selectedLand = land
        land?.also { tmpLand ->
            landList.forEachIndexed { index, l ->
                if (l.guid.equals(tmpLand.guid, true)) {
                    setSelectedIndex(index)
                    return
                }
            }
        } ?: setSelectedIndex(-1)
    }

    /**
     * Uses the same hit rules as hitTest with the projection from the last draw. It returns the
     * first matching land without touching touchDownLands.
     */
    override fun getLand(x: Float, y: Float): Land? {
        val ix = x.toInt()
        val iy = y.toInt()
        landList.forEach { land ->
            val coors = getCoordinates(projection, land.points)
            if (land.planingType == PlanningTypeEnum.INSPECT) {
                val line = geometryFactory.createLineString(coors.copyOfRange(0, coors.size - 1))
                if (line.buffer(256.0, 10, BufferParameters.CAP_FLAT).contains(geometryFactory.createPoint(Coordinate(ix.toDouble(), iy.toDouble())))) {
                    return land
                }
            } else {
                val polygon = geometryFactory.createPolygon(coors)
                if (polygon.contains(geometryFactory.createPoint(Coordinate(ix.toDouble(), iy.toDouble())))) {
                    return land
                }
            }
        }
        return null
    }

    /**
     * Indexes are stored without a range check; getSelectedLand bounds-checks only the smallest
     * one.
     */
    fun setSelectedIndexes(indexes: List<Int>?) {
        selectedIndexes.clear()
        indexes?.takeIf { it.isNotEmpty() }?.forEach {
            selectedIndexes.put(it, it)
        }
    }

    /**
     * An out-of-range index, such as -1, leaves the selection empty.
     */
    private fun setSelectedIndex(index: Int) {
        selectedIndexes.clear()
        if (index >= 0 && index < landList.size) {
            selectedIndexes.put(index, index)
        }
    }

    /**
     * A focus index that was set for an earlier, longer list returns null instead of throwing.
     */
    override fun getFocusLand(): Land? {
        if (landList.size == 0) {
            return null
        }
        if (focusIndex < 0) {
            return null
        }
        return if (focusIndex < landList.size) {
            landList[focusIndex]
        } else null
    }

    /**
     * Lands with an empty guid are skipped and can never take focus. A null argument clears focus,
     * and no match keeps the old index.
     */
    override fun setFocusLand(focusLand: Land?) {
        focusLand?.also { _focusLand ->
            landList.forEachIndexed { index, land ->
                if (!TextUtils.isEmpty(land.guid)) {
                    if (land.guid.equals(_focusLand.guid, true)) {
                        focusIndex = index
                        return
                    }
                }
            }
        } ?: run {
            focusIndex = -1
        }
    }

    override fun setOnLandsClickListener(listener: OnLandsClickListener?) {
        this.onLandsClickListener = listener
    }

}
