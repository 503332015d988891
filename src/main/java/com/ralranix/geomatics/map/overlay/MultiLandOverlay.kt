/*
 * Draws a list of lands on an osmdroid map and resolves taps to the land under the finger.
 * Selection is kept as index keys into the land list, and focus is kept as one index. For hit
 * tests, each land's points are projected to screen pixels. Inspect lands are tested against a
 * buffered open line and all others against a closed polygon. getLand reads the projection cached
 * by draw, so it must not run before the first draw.
 */
package com.ralranix.geomatics.map.overlay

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
import com.ralranix.geomatics.map.interfaces.IMultiLandOverlay
import com.ralranix.geomatics.map.interfaces.OnLandsClickListener
import com.ralranix.geomatics.map.utils.LandDrawUtil
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.utils.LogUtils
import com.dorravia.support.geo.ILatLng
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
Description : 同一个图层管理多个地块
Description 实现功能:
- 更新地块
- 更新选中边界颜色
- 设定选中地块
 */
class MultiLandOverlay : OsmdroidBufferedOverlay(), IMultiLandOverlay {

    override var id: String = ""
    override var isClickable: Boolean = true
    private val geometryFactory = GeometryFactory()
    private val lands = ArrayList<Land>()
    private val touchDownLands = ArrayList<Land>()
    /**
     * Each selected index is stored as both key and value; only keyAt(0), the smallest key, is
     * read back.
     */
    private val selectedIndexes = SparseIntArray()
    private var selectedLand: Land? = null

    /**
     * Emptied on every setLands call.
     */
    private val unSprayCache = SparseArray<List<ILatLng>>()

    /**
     * -1 means no focused land.
     */
    private var focusIndex = -1

    private var boundColor: Int = Color.WHITE

    private var boundSelectedColor: Int = Color.GREEN

    private var refLineColor: Int = 0x40FFFF00

    private var barrierColor: Int = 0xFFAA0000.toInt()

    // 边界线的宽度
    private var boundWidth: Float = 2f

    private val refLineWidth: Float = 2f

    private var onLandsClickListener: OnLandsClickListener? = null

    private val landDrawUtil = LandDrawUtil()

    // 复用Point对象，避免多次创建，节省开销
    private val reusePoint = Point()

    companion object {
        // 布局变化后需要重新计算
        var layoutChange = false
    }

    /**
     * Every land is first drawn unselected, then the selected land is drawn again with both flags
     * true so it sits on top. The projection is cached before the empty check, so getLand has it
     * even when there are no lands.
     */
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        if (MultiLandOverlay.layoutChange) {
            LogUtils.d("MultiLandOverlay" + "重新计算缓冲大小")
            MultiLandOverlay.layoutChange = false
        }
        this.projection = pj
        if (this.lands.isEmpty()) return
        screenBound = pj.screenRect
        for (i in 0 until lands.size) {
            val land = lands[i]
            val selected = selectedIndexes.get(i, -1) > -1
            val withFocused = focusIndex > -1 && i == focusIndex
            landDrawUtil.drawLand(canvas, mapView, land, false, false)
        }
        val selectedLand = getSelectedLand()
        if(selectedLand != null){
            landDrawUtil.drawLand(canvas, mapView,selectedLand,true,true)
        }
    }

    /**
     * Returns true only when a land was hit and the listener returned true; with no listener a hit
     * still yields false.
     */
    override fun onSingleTapConfirmed(e: MotionEvent, mapView: MapView): Boolean {
        LogUtils.d("click map")
        var result = hitTest(e, mapView)
        if (result) {
            LogUtils.d("地块被点击")
            result = onLandsClickListener?.onLandsLClick(touchDownLands) ?: false
        }
        return result
    }

    /**
     * The list is cleared first, so it ends up holding at most one land: the first one in list
     * order that contains the tap.
     */
    private fun hitTest(event: MotionEvent, mapView: MapView): Boolean {
        touchDownLands.clear()
        if (isEnabled && isClickable && lands.isNotEmpty()) {
            val x = event.x.toInt()
            val y = event.y.toInt()

            val pj = mapView.projection
            loop@ for (i in 0 until lands.size) {
                val land = lands[i]
                val coordinates = getCoordinates(pj, land.points)
                if (land.planingType == PlanningTypeEnum.INSPECT) {
                    // 巡检类地块按折线的缓冲区判断是否命中
                    val buffer = geometryFactory.createLineString(coordinates.copyOfRange(0, coordinates.size - 1))
                        .buffer(256.0, 10, 2)
                    if (buffer.contains(geometryFactory.createPoint(Coordinate(x.toDouble(), y.toDouble())))) {
                        touchDownLands.add(land)
                        break@loop
                    }
                } else {
                    // JTS needs a closed ring of at least four coordinates here, so a land needs
                    // three or more points.
                    val polygon = geometryFactory.createPolygon(coordinates)
                    if (polygon.contains(geometryFactory.createPoint(Coordinate(x.toDouble(), y.toDouble())))) {
                        touchDownLands.add(land)
                        break@loop
                    }
                }
            }
        }
        return !touchDownLands.isEmpty()
    }

    private lateinit var projection: Projection

    private var screenBound: Rect? = null

    // 转为屏幕坐标，末尾补上首点使其闭合
    private fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate?> {
        val arrayLatLngs = arrayOfNulls<Coordinate>(latLngs.size + 1)
        for (j in latLngs.indices) {
            val latLng = latLngs[j]
            pj.toPixels(GeoPoint(latLng.latitude, latLng.longitude), reusePoint)
            arrayLatLngs[j] = Coordinate(reusePoint.x.toDouble(), reusePoint.y.toDouble())
        }
        arrayLatLngs[latLngs.size] = arrayLatLngs[0]
        return arrayLatLngs
    }

    override fun setBoundSelectedColor(boundSelectedColor: Int) {
        this.boundSelectedColor = boundSelectedColor
    }

    /**
     * Selection is cleared because stored indexes would point into the old list.
     */
    override fun setLands(lands: List<Land>?) {
        selectedIndexes.clear()
        this.lands.clear()
        if (lands != null && lands.isNotEmpty()) {
            this.lands.addAll(lands)
        }
        unSprayCache.clear()
    }


    /**
     * Returns the backing list itself, so edits by the caller change what is drawn and hit-tested.
     */
    override fun getLands(): MutableList<Land> = this.lands


    /**
     * With keys {2, 5}, this returns lands[2]; it returns null if that key is outside the list.
     */
    override fun getSelectedLand(): Land? {
        if (lands.size == 0) return null
        if (selectedIndexes.size() == 0) return null
        val key = selectedIndexes.keyAt(0)
        return if (key > -1 && key < lands.size) lands[key] else null
    }

    /**
     * GUIDs are compared ignoring case. If no land matches, the previous selection is kept.
     */
    override fun setSelectedLand(land: Land?) {
        selectedLand = land
        if (land != null) {
            for (i in 0 until lands.size) {
                val it = lands[i]
                if (it.guid.equals(land.guid,true)) {
                    setSelectedIndex(i)
                    break
                }
            }
        } else {
            setSelectedIndex(-1)
        }
    }

    /**
     * Same test as hitTest, but it ignores the enabled and clickable flags and leaves
     * touchDownLands unchanged.
     */
    override fun getLand(x: Float, y: Float): Land? {
        val px = x.toInt()
        val py = y.toInt()
        val pj = projection
        for (i in 0 until lands.size) {
            val land = lands[i]
            val coordinates = getCoordinates(pj, land.points)
            if (land.planingType == PlanningTypeEnum.INSPECT) {
                val buffer = geometryFactory.createLineString(coordinates.copyOfRange(0, coordinates.size - 1))
                    .buffer(256.0, 10, 2)
                if (buffer.contains(geometryFactory.createPoint(Coordinate(px.toDouble(), py.toDouble())))) {
                    return land
                }
            } else {
                val polygon = geometryFactory.createPolygon(coordinates)
                if (polygon.contains(geometryFactory.createPoint(Coordinate(px.toDouble(), py.toDouble())))) {
                    return land
                }
            }
        }
        return null
    }

    /**
     * Indexes are not range-checked here; duplicates collapse into one key.
     */
    fun setSelectedIndexes(indexes: List<Int>?) {
        selectedIndexes.clear()
        if (indexes != null && indexes.isNotEmpty()) {
            indexes.forEach { index ->
                selectedIndexes.put(index, index)
            }
        }
    }

    /**
     * Passing -1 or an out-of-range index leaves nothing selected.
     */
    private fun setSelectedIndex(index: Int) {
        selectedIndexes.clear()
        if (index < 0 || index >= lands.size) return
        selectedIndexes.put(index, index)
    }


    /**
     * The getter returns null when no index is set or the index is past the end of the list.
     */
    override var focusLand: Land?
        get() {
            if (lands.size == 0) return null
            if (focusIndex < 0) return null
            return if (focusIndex >= lands.size) null else lands[focusIndex]
        }
        set(focusLand) {
            if (focusLand != null) {
                for (i in 0 until lands.size) {
                    val it = lands[i]
                    // Lands with an empty GUID can never take focus; if nothing matches,
                    // focusIndex keeps its previous value.
                    if (TextUtils.isEmpty(it.guid)) continue
                    if (it.guid.equals(focusLand.guid, true)) {
                        focusIndex = i
                        break
                    }
                }
            } else {
                focusIndex = -1
            }

        }

    override fun setOnLandsClickListener(listener: OnLandsClickListener?) {
        this.onLandsClickListener = listener
    }
}
