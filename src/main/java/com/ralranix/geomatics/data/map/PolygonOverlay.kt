/*
 * Draws an editable point, line or polygon on an osmdroid map and lets the user build it by
 * tapping and reshape it by dragging vertices. Vertices live in one list of lat/lng points. Each
 * draw pass caches the map projection, which the tap and touch handlers use to convert between
 * pixels and coordinates, so editing works only after the first draw. Taps add vertices, drags
 * move the vertex found on ACTION_DOWN, and undo and clear remove vertices; each of these reports
 * the new vertex count and asks the map to redraw. For polygons, each draw also recomputes the
 * area and sends it to the area listener.
 */
package com.ralranix.geomatics.data.map

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.text.TextPaint
import android.view.MotionEvent

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Polygon
import com.vividsolutions.jts.io.WKTReader
import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.data.utils.GeometryUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.utils.JtsUtils
import com.ralranix.geomatics.utils.LogUtils
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.unit.AreaUnits

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

import kotlin.math.sqrt

class PolygonOverlay(private val mMap: IMap) : Overlay(), IMapOverlay {

    /**
     * Controls whether taps add points and drags move them; it also switches the anchor radius
     * between the large and small size.
     */
    var isEditable = true
        set(value) {
            field = value
        }
    /**
     * Screen position of the previous touch event, so that each ACTION_MOVE moves the anchor only
     * by the change since then.
     */
    private var lastX: Int = 0
    private var lastY: Int = 0

    override var id: String = ""

    /**
     * Vertices in drawing order. A polygon's closing edge is implied and not stored, and drags
     * change these objects in place.
     */
    private val mGeometryPoints = ArrayList<ILatLng>()

    private val mStrokePaint = Paint()
    private val mFillPaint = Paint()
    private val mTextPaint = TextPaint()
    /**
     * Index of the vertex being dragged, or -1 when no drag is in progress.
     */
    private var mAnchor = -1

    var listener: OnAreaChanged? = null

    /**
     * Must be set before the first draw or tap, since reading an unset lateinit property throws.
     */
    lateinit var type: GeometryType

    var pointChangedlistener: OnPointChanged? = null

    /**
     * Null until draw runs; the touch handlers ignore input while it is null.
     */
    private var mProjection: Projection? = null

    init {
        // 画笔初始化
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.isAntiAlias = true
        mStrokePaint.color = Color.YELLOW
        mStrokePaint.strokeWidth = SIDE_WIDTH
        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true
        mTextPaint.style = Paint.Style.FILL
        mTextPaint.color = TEXT_COLOR
        mTextPaint.textSize = 28f
        mTextPaint.isAntiAlias = true
    }

    fun init() {
        clear()
    }

    /**
     * Skips osmdroid's shadow pass. Edges and anchors are drawn first, then the labels: a POINT
     * gets its coordinates and other types get edge lengths. Only a POLYGON gets an area label,
     * and it also notifies the area listener on every frame.
     */
    override fun draw(c: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow)
            return
        mProjection = mapView.projection
        c.save()
        drawSide(c, mProjection!!)
        drawAnchors(c, mProjection!!)
        if (type == GeometryType.POINT)
            drawLatlng(c, mProjection!!)
        else
            drawSideLength(c, mProjection!!)
        if (type == GeometryType.POLYGON) {
            updateAreaSize()
            drawAreaSize(c, mProjection!!)
        }
        c.restore()
    }

    private fun drawSide(canvas: Canvas, pj: Projection) {
        val length = mGeometryPoints.size
        // A single vertex has no edge to stroke.
        if (length < 2) {
            return
        }
        val path = Path()
        var screenPoint = getScreenPoint(pj, mGeometryPoints[0])
        path.moveTo(screenPoint.x.toFloat(), screenPoint.y.toFloat())
        for (i in 1 until length) {
            screenPoint = getScreenPoint(pj, mGeometryPoints[i])
            path.lineTo(screenPoint.x.toFloat(), screenPoint.y.toFloat())
        }
        // Closing the path draws the edge from the last vertex back to the first, which only
        // polygons have.
        if (type == GeometryType.POLYGON)
            path.close()
        canvas.drawPath(path, mStrokePaint)
    }

    private fun drawAreaSize(canvas: Canvas, pj: Projection) {
        if (mGeometryPoints.size < 3)
            return
        // Area of the real geometry, from JtsUtils; it is used only as the label text.
        val size = JtsUtils.getAreaSizeM2(mGeometryPoints)
        // Builds a second polygon in screen pixels only to find where to place the label.
        val coordinates = mutableListOf<Coordinate>()
        for (i in 0 until mGeometryPoints.size) {
            val point = getScreenPoint(pj, mGeometryPoints[i])
            coordinates.add(
                Coordinate(point.x.toDouble(), point.y.toDouble())
            )
        }
        // A JTS ring must end on its first coordinate, so the first coordinate is repeated. For
        // example, three vertices give four coordinates.
        if(coordinates.isNotEmpty()){
            coordinates.add(coordinates.first())
        }
        val polygon = JtsUtils.sGeometryFactory.createPolygon(
            coordinates.toTypedArray()
        )
        // A self-intersecting shape is invalid, and then no area label is drawn.
        if (polygon.isValid) {
            val centroid = polygon.centroid
            mTextPaint.textAlign = Paint.Align.CENTER
            val centerText = AreaUnits.getDefault().formatFromStandard(size)
            val textWidth = mTextPaint.measureText(centerText)
            canvas.drawText(
                centerText,
                centroid.x.toFloat()-textWidth/2,
                centroid.y.toFloat(),
                mTextPaint
            )
        }
    }

    /**
     * 绘制端点
     * @param canvas
     * @param pj
     */
    private fun drawAnchors(canvas: Canvas, pj: Projection) {
        // Each vertex is drawn as two concentric discs. The inner one is smaller by the stroke
        // width: for example, an editable shape has an outer radius of 30 and an inner radius of
        // 26.
        val size = if (isEditable) ANCHOR_SIZE else ANCHOR_SIZE_LITE
        for (latlng in mGeometryPoints) {
            val point = getScreenPoint(pj, latlng)
            mFillPaint.color = -0x100
            canvas.drawCircle(
                point.x.toFloat(), point.y.toFloat(),
                size.toFloat(), mFillPaint
            )
            mFillPaint.color = -0xbbbbbc
            canvas.drawCircle(
                point.x.toFloat(),
                point.y.toFloat(),
                size - SIDE_WIDTH, mFillPaint
            )
        }
    }

    /**
     * Passing null as the reuse argument makes osmdroid return a new Point for each call.
     */
    private fun getScreenPoint(pj: Projection, wp: ILatLng): Point {
        return pj.toPixels(
            org.osmdroid.util.GeoPoint(
                wp.latitude,
                wp.longitude
            ), null
        )
    }

    private fun drawLatlng(canvas: Canvas, pj: Projection) {
        if (mGeometryPoints.size < 1)
            return
        val latlng = mGeometryPoints[0]
        val point = getScreenPoint(pj, latlng)
        mTextPaint.color = Color.YELLOW
        mTextPaint.textAlign = Paint.Align.CENTER
        // The coordinate label is centered 64 px below the point.
        canvas.drawText(getLatLngText(latlng), point.x.toFloat(), point.y + 64f, mTextPaint)
    }

    private fun getLatLngText(latLng: ILatLng): String {
        var sb = StringBuilder(Res.getString(R.string.surveydata_latitude))
        sb.append(latLng.latitude.toString())
        sb.append(", ")
        sb.append(Res.getString(R.string.surveydata_longitude))
        sb.append(latLng.longitude.toString())
        return sb.toString()
    }

    private fun drawSideLength(canvas: Canvas, pj: Projection) {
        val size = mGeometryPoints.size
        if (size < 2)
            return
        for (i in 0 until size) {
            val p1 = mGeometryPoints[i]
            // The next vertex wraps to vertex 0 only for a polygon. For example, with three
            // vertices, i=2 pairs vertex 2 with vertex 0. A line stops after its last vertex.
            val p2= if(i<size-1){
                mGeometryPoints[i+1]
            }else if(type == GeometryType.POLYGON){
                mGeometryPoints[0]
            }else {
                break
            }
            // The label shows the distance on the sphere between the two lat/lng points, rounded
            // by FloatFormat.f0. It is not a pixel length.
            val length = SphericalUtil.computeDistanceBetween(p1, p2)
            val pp1 =  getScreenPoint(pj, p1)
            val pp2 = getScreenPoint(pj, p2)
            mTextPaint.color = Color.YELLOW
            mTextPaint.textAlign = Paint.Align.CENTER
            val text = "${FloatFormat.f0(length)}m"
            val textWidth = mTextPaint.measureText(text)
            // The label sits at the edge midpoint in pixels, raised by 9 px. The midpoint uses
            // integer division, so (101+200)/2 gives 150.
            canvas.drawText(text,
                (pp1.x+pp2.x)/2-textWidth/2,
                ((pp1.y+pp2.y)/2-9).toFloat(),
                mTextPaint
            )
        }
    }

    /**
     * 更新面积
     */
    private fun updateAreaSize() {
        // With two or fewer vertices there is no surface, so the area reported is 0.
        if (mGeometryPoints.size <= 2)
            listener?.onAreaChanged(0.0)
        else {
            try {
                val wktReader = WKTReader()
                // The polygon is parsed from WKT in the local plane of getPolygon, so the area is
                // in that projection's units.
                val geometry = wktReader.read(getPolygon())
                if(geometry is Polygon){
                    // An invalid polygon sends no update, so listeners keep the last area they
                    // received.
                    if(geometry.isValid){
                        val area = geometry.area
                        listener?.onAreaChanged(area)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

    }

    override fun onSingleTapConfirmed(e: MotionEvent?, mapView: MapView?): Boolean {
        LogUtils.d("onSingleTapConfirmed")
        // Returns false until the first draw has supplied a projection.
        if (mProjection == null) {
            return false
        }
        if(isEditable){
            val x = e!!.x.toInt()
            val y = e.y.toInt()
            // A tap on an existing anchor does not add a vertex on top of it.
            if (checkTouchOnAnchors(x.toFloat(), y.toFloat(), mProjection!!) != -1)
                return false
            val p = mProjection!!.fromPixels(x, y)
            // A POINT geometry takes only one vertex.
            if (type == GeometryType.POINT && mGeometryPoints.size > 0)
                return false
            mGeometryPoints.add(LatLng(p.latitude, p.longitude))
            pointChangedlistener?.onPointChanged(mGeometryPoints.size)
            mMap.invalidate()
            return true
        }
        return false
    }

    /**
     * 拖动点
     * @param event
     * @param mapView
     * @return
     */
    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        if(!isEditable){
            // When not editable, every event goes to the default Overlay handling.
            return super.onTouchEvent(event, mapView)
        }
        val x = event!!.x.toInt()
        val y = event.y.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = x
                lastY = y
                if (mProjection != null) {
                    // If the touch starts on an anchor, that vertex is chosen for dragging. The
                    // event is not consumed.
                    val anchor = checkTouchOnAnchors(x.toFloat(), y.toFloat(), mProjection!!)
                    if (anchor != -1) {
                        mAnchor = anchor
                        return false
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (mAnchor != -1 && mProjection != null) {
                    // Moves the anchor by the pixel change since the previous event. Returning
                    // true marks the event as handled by this overlay.
                    moveAnchor(x - lastX, y - lastY, mProjection!!)
                    lastX = x
                    lastY = y
                    mMap.invalidate()
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (mAnchor != -1) {
                    // Ends the drag so that later moves no longer change any vertex.
                    mAnchor = -1
                    mMap.invalidate()
                    return true
                }
            }
        }
        return super.onTouchEvent(event, mapView)
    }

    private fun moveAnchor(disX: Int, dixY: Int, pj: Projection) {
        if (disX == 0 && dixY == 0)
            return
        // Guards against the dragged index no longer existing, for example after undo or clear
        // during a drag.
        if (mAnchor < mGeometryPoints.size) {
            val p = mGeometryPoints[mAnchor]
            val pt =
                getScreenPoint(mProjection ?: throw NullPointerException(), p)
            LogUtils.d("Move Anchor disX:$disX, disY:$dixY")
            val wp =
                Point(pt.x + disX, pt.y + dixY)
            val lp = pj.fromPixels(wp.x, wp.y)
            // The ILatLng in the list is changed in place, not replaced.
            p.latitude = lp.latitude
            p.longitude = lp.longitude
        }
    }

    /**
     * 检查有没有点中锚点
     * @param x
     * @param y
     * @param pj
     * @return
     */
    private fun checkTouchOnAnchors(x: Float, y: Float, pj: Projection): Int {
        val length = mGeometryPoints.size
        // Returns the first vertex in list order that is within Radius pixels, so overlapping
        // anchors favour the earlier one.
        for (i in 0 until length) {
            val wp =
                getScreenPoint(pj, mGeometryPoints[i])
            val disdance =
                sqrt(((x - wp.x) * (x - wp.x) + (y - wp.y) * (y - wp.y)).toDouble())
            if (disdance < Radius) {
                return i
            }
        }
        return -1
    }

    private fun getPolygon(): String {
        // Callers must ensure the list is not empty, because points[0] is read. updateAreaSize
        // calls this only with three or more vertices.
        val points = mGeometryPoints
        val sb = StringBuffer("POLYGON ((")
        val size = points.size
        val p = points[0]
        // Projects all vertices onto a plane centered on the first vertex. That vertex is appended
        // again at the end to close the WKT ring.
        val sp = SimpleProjection(p)
        val msp = sp.GeoPoint2Point(p)
        sb.append(msp.x).append(" ").append(msp.y).append(",")
        for (i in 1 until size) {
            val mp = sp.GeoPoint2Point(points[i])
            sb.append(mp.x).append(" ").append(mp.y).append(",")
        }
        sb.append(msp.x).append(" ").append(msp.y).append("))")
        return sb.toString()
    }

    fun getWKT(): String? {
        // An empty shape gives null instead of a WKT string.
        if (mGeometryPoints.size > 0) {
            return GeometryUtils.getWKT(mGeometryPoints, type)
        }
        return null
    }

    fun clear() {
        mGeometryPoints.clear()
        // The count is reported even if the list was already empty.
        pointChangedlistener?.onPointChanged(mGeometryPoints.size)
        mMap.invalidate()
    }

    fun update() {
        mMap.invalidate()
    }

    fun undo() {
        if (mGeometryPoints.size > 0)
            mGeometryPoints.removeAt(mGeometryPoints.size - 1)
        // The listener is notified even when there was nothing to undo.
        pointChangedlistener?.onPointChanged(mGeometryPoints.size)
        mMap.invalidate()
    }

    /**
     * Visibility is stored in the Overlay's isEnabled flag.
     */
    override var isVisible: Boolean
        get() = isEnabled
        set(visible) {
            isEnabled = visible
        }

    override fun dispose() {

    }

    override fun remove() {

    }

    override fun invalidate() {
        mMap.invalidate()
    }

    interface OnAreaChanged {
        fun onAreaChanged(area: Double)
    }
    interface OnPointChanged {
        fun onPointChanged(size: Int)
    }

    companion object {
        /**
         * Radius is the touch hit distance in pixels around each anchor.
         */
        private var Radius = 50
        private var SIDE_WIDTH = 4.0f
        private var TEXT_COLOR = Color.BLACK
        private var ANCHOR_SIZE = 30f
        private var ANCHOR_SIZE_LITE = 16f

    }
}
