/*
 * Draws a list of lands on an osmdroid map as pixel-space outlines with optional fill, vertex dots
 * and a short label, and reports taps on them. setLands and setSelectedIndexes fill the land list
 * and selection map that both draw and onTouchEvent read. draw projects each land to screen pixels
 * as a JTS geometry, skips lands that do not meet the screen rectangle, then draws the bound, the
 * points and the name suffix. Touch handling hit-tests on ACTION_DOWN and, if the pointer has
 * barely moved by ACTION_UP, passes the lands hit to the listener.
 */
package com.ralranix.geomatics.map.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.SparseIntArray
import android.view.MotionEvent
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.geom.Polygon
import com.ralranix.geomatics.map.interfaces.IMultiLandPreviewOverlay
import com.ralranix.geomatics.map.interfaces.OnLandsClickListener
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.dorravia.support.geo.ILatLng
import org.osmdroid.api.IGeoPoint
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import kotlin.math.abs

/**
 * 预览多边形
 */
class MultiLandPreviewOverlay : OsmdroidBufferedOverlay(), IMultiLandPreviewOverlay {

    companion object {

        private const val RADIUS = 40

        fun getScreenPoint(pj: Projection, wp: ILatLng, reuse: Point?): Point {
            return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), reuse)
        }

        /**
         * Builds a closed pixel ring whose array is one longer than the input, with the last slot
         * repeating the first; three points give four coordinates.
         */
        fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate?> {
            val coordinates: Array<Coordinate?> = arrayOfNulls(latLngs.size + 1)
            for (i in latLngs.indices) {
                val sp = getScreenPoint(pj, latLngs[i], null)
                coordinates[i] = Coordinate(sp.x.toDouble(), sp.y.toDouble())
            }
            // close the ring by repeating the first coordinate
            coordinates[latLngs.size] = coordinates[0]
            return coordinates
        }
    }

    var isClickable = true
    override var id: String = ""

    private val mBoundColor: Int = Color.WHITE
    private val mBoundSelectedColor: Int = Color.GREEN
    private val mBoundWidth: Float = 4f
    private val mGeometryPaint: Paint = Paint()
    private val mTextPaint: Paint = TextPaint()
    private val mCachePaint: Paint = Paint()
    var isPreview: Boolean = false
    private var mDownX: Int = 0
    private var mDownY: Int = 0
    private val mLands = ArrayList<Land>()
    /**
     * Each selected land index is stored as both key and value, so a lookup by list index tells
     * whether that land is selected.
     */
    private val mSelectedIndexes = SparseIntArray()
    private val factory: GeometryFactory = GeometryFactory()

    private var mFocusLatLng: IGeoPoint? = null
    private var mScreenBound: Rect? = null
    private val mTempRect = RectF()

    private var listener: OnLandsClickListener? = null
    /**
     * Holds the lands hit on the latest ACTION_DOWN; it is cleared on each down and gets at most
     * one land, because the hit loop stops at the first match.
     */
    private val mDownWorkAreas = ArrayList<Land>()

    init {
        mGeometryPaint.isAntiAlias = true
        mTextPaint.style = Paint.Style.FILL_AND_STROKE
        mTextPaint.color = mBoundColor
        mTextPaint.textSize = 18f
        mTextPaint.isAntiAlias = true

        mCachePaint.style = Paint.Style.FILL
    }

    override fun setPreviewEnabled(preview: Boolean) {
        this.isPreview = preview
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {

        if (mLands.size < 1) {
            return
        }
        mFocusLatLng = pj.fromPixels(0, 0)

        mGeometryPaint.color = mBoundColor
        mGeometryPaint.strokeWidth = mBoundWidth

        val zoom = pj.zoomLevel
        val maps = pj.screenRect
        this.mScreenBound = maps
        // The screen rectangle is built as a closed polygon in the same pixel space as the land
        // geometries, so intersects compares like with like.
        val viewPoly = factory.createPolygon(arrayOf(
            Coordinate(
                maps.left.toDouble(),
                maps.top.toDouble()
            ), Coordinate(maps.right.toDouble(), maps.top.toDouble()), Coordinate(
                maps.right.toDouble(),
                maps.bottom.toDouble()
            ), Coordinate(maps.left.toDouble(), maps.bottom.toDouble()), Coordinate(
                maps.left.toDouble(),
                maps.top.toDouble()
            )))

        for (i in mLands.indices) {
            val land = mLands[i]
            val selectedIndex = mSelectedIndexes.get(i, -1)
            // Because values equal their keys, any stored entry for i marks land i as selected.
            val isSelected = selectedIndex != -1 && selectedIndex == i
            //不在显示范围内
            val landPoly = createLandGeometry(pj, land.points)
            val intersects: Boolean = viewPoly.intersects(landPoly as Geometry?)
            if (!intersects) {
                continue
            }
            // INSPECT lands are drawn as open polylines with a dot at each point; all other types
            // are closed and may be filled.
            val isClose = land.planingType != PlanningTypeEnum.INSPECT
            val bound = getBoundPath(pj, land.points, isClose)
            if (bound == null) {
                continue
            }
            // A land counts as done once its local status reaches LOCAL_SURVEY or its cloud status
            // reaches FLIGHT_COMPLETE; done lands get a dark fill and a yellow label.
            val isDone = (land.localStatus >= LandLocalState.LOCAL_SURVEY.state)
                    || (land.cloudStatus >= LandCloudState.FLIGHT_COMPLETE.state)
            // Bounds are drawn only above zoom 12, while inspection dots and labels are still
            // drawn at lower zooms.
            if (zoom > 12) {
                this.drawBound(canvas, bound, isSelected, isDone, isClose)
            }
            if (land.planingType == PlanningTypeEnum.INSPECT) {
                for (point in land.points) {
                    val pixel: Point =
                        pj.toPixels(GeoPoint(point.latitude, point.longitude), null)
                    mGeometryPaint.style = Paint.Style.FILL
                    drawPoint(canvas, pixel, 16f, mGeometryPaint)
                }
            }
            // The label is centred on the path's bounding box, not on the geometry's centroid.
            bound.computeBounds(mTempRect, false)
            val boundX = mTempRect.centerX()
            val boundY = mTempRect.centerY()

            land.name?.let {
                // Only the text after the last underscore is shown: "A_B_12" gives "12"; a name
                // without an underscore gives lastIndexOf -1, so the whole name is shown.
                val start = it.lastIndexOf("_")
                drawId(canvas, boundX, boundY, it.substring(start + 1), isSelected, isDone)
            }
        }
    }
    private val circleRect = RectF()
    private fun drawPoint(canvas: Canvas, p: Point, radius: Float, paint: Paint) {
        canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), radius, paint)
    }

    /**
     * Fewer than three points cannot form a valid ring, so a line string is used for them.
     */
    private fun createLandGeometry(pj: Projection, points: List<ILatLng>): Geometry {
        val coordinates = getCoordinates(pj, points)
        return if (points.size < 3) {
            factory.createLineString(coordinates)
        } else {
            factory.createPolygon(coordinates)
        }
    }


    /**
     * Returns null only for an empty list; each call projects every point again and returns a new
     * Path.
     */
    private fun getBoundPath(pj: Projection, bound: List<ILatLng>, close: Boolean): Path? {
        val count = bound.size
        if (count == 0) {
            return null
        }
        val boundPath = Path()
        val point0 =
            pj.toPixels(GeoPoint(bound[0].latitude, bound[0].longitude), null)
        boundPath.rewind()
        boundPath.moveTo(point0.x.toFloat(), point0.y.toFloat())
        for (i in 1 until count) {
            val point =
                pj.toPixels(GeoPoint(bound[i].latitude, bound[i].longitude), null)
            boundPath.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        if (close) {
            boundPath.close()
        }

        return boundPath
    }

    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        // When the overlay is disabled or not clickable, events go straight to the base class with
        // no hit-testing.
        if (!isEnabled || !this.isClickable) return super.onTouchEvent(event, mapView)
        if (event.action == MotionEvent.ACTION_DOWN) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val pj = mapView.projection
            val zoom = pj.zoomLevel
            mDownWorkAreas.clear()
            for (land in mLands) {
                val polygon = createLandGeometry(pj, land.points)
                // Below zoom 15 the hit test uses a box around the geometry centroid; from zoom 15
                // up it tests whether the touch point lies inside the land geometry.
                if (zoom < 15) {
                    // at low zoom, hit-test an area around the land's centroid
                    val lx = polygon.centroid.x.toFloat()
                    val ly = polygon.centroid.y.toFloat()
                    // RADIUS / 2 is integer 20, so for a centroid at (100,100) the box spans
                    // (80,80) to (140,140).
                    circleRect.set(lx - RADIUS / 2, ly - RADIUS / 2, lx + RADIUS, ly + RADIUS)
                    if (circleRect.contains(x.toFloat(), y.toFloat())) {
                        mDownX = x
                        mDownY = y
                        mDownWorkAreas.add(land)
                        // The first matching land in list order wins.
                        break
                    }
                } else {
                    val point = factory.createPoint(Coordinate(x.toDouble(), y.toDouble()))
                    if (polygon.contains(point)) {
                        mDownX = x
                        mDownY = y
                        mDownWorkAreas.add(land)
                        break
                    }
                }
            }
        } else if (event.action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            // A tap counts only if the up position is within 1 pixel of the down position on both
            // axes; if the down hit nothing, the list is empty and no callback fires.
            val l = abs(x - mDownX)
            val t = abs(y - mDownY)
            if (l < 2 && t < 2) {
                if (mDownWorkAreas.isNotEmpty()) {
                    listener?.onLandsLClick(mDownWorkAreas)
                }
            }
        }
        // The base class result is returned in every case.
        return super.onTouchEvent(event, mapView)
    }

    override fun setLands(lands: List<Land>?) {
        // The selection is cleared together with the lands because its indexes refer to positions
        // in the old list, so setSelectedIndexes must be called after setLands.
        mSelectedIndexes.clear()
        mLands.clear()
        if (lands != null && lands.isNotEmpty()) {
            mLands.addAll(lands)
        }
    }

    override fun setSelectedIndexes(indexes: List<Int>?) {
        mSelectedIndexes.clear()
        if (indexes != null && indexes.isNotEmpty()) {
            for (i in indexes.indices) {
                val index: Int = indexes[i]
                mSelectedIndexes.put(index, index)
            }
        }
    }

    private fun drawBound(
        canvas: Canvas, boundPath: Path, isSelected: Boolean, isDone: Boolean,
        isClose: Boolean
    ) {
        // Selected takes precedence over done: selected uses green at alpha 48, done uses a fixed
        // translucent black, and any other land uses white at alpha 48.
        var fillColor = getAlphaColor(mBoundColor, 48)
        if (isSelected) {
            fillColor = getAlphaColor(mBoundSelectedColor, 48)
        } else if (isDone) {
            fillColor = 0x9A000000.toInt()
        }
        // In preview mode, and for open INSPECT paths, only the white stroke is drawn.
        if (!isPreview) {
            if (isClose) {
                mGeometryPaint.style = Paint.Style.FILL
                mGeometryPaint.color = fillColor
                canvas.drawPath(boundPath, mGeometryPaint)
            }
        }
        mGeometryPaint.style = Paint.Style.STROKE
        mGeometryPaint.color = mBoundColor
        canvas.drawPath(boundPath, mGeometryPaint)
    }

    private fun drawId(
        canvas: Canvas,
        x: Float,
        y: Float,
        id: String,
        isSelected: Boolean,
        isDone: Boolean
    ) {
        // The width is measured with the paint's current size, before textSize is set to 24, so on
        // the first call it uses the initial size of 18.
        val textWidth = mTextPaint.measureText(id)
        val textColor = if (isSelected) {
            mBoundSelectedColor
        } else {
            mBoundColor
        }
        mTextPaint.textSize = 24f
        mTextPaint.strokeWidth = 3f
        mTextPaint.color = Color.BLACK
        // The label is drawn twice: first with a 3-pixel black stroke as an outline, then with no
        // stroke width in the label colour; y + 9 moves the baseline down.
        canvas.drawText(id, x - textWidth.div(2), y + 9, mTextPaint)

        mTextPaint.strokeWidth = 0f
        mTextPaint.color = if (isDone) {
            Color.YELLOW
        } else {
            textColor
        }
        canvas.drawText(id, x - textWidth.div(2), y + 9, mTextPaint)
    }

    override fun setOnLandsClickListener(listener: OnLandsClickListener) {
        this.listener = listener
    }

    /**
     * Keeps the colour's RGB bits and puts alpha in the top byte; for example, white with 48 gives
     * 0x30FFFFFF.
     */
    private fun getAlphaColor(strokeColor: Int, alpha: Int): Int {
        return (strokeColor and 0x00FFFFFF) xor ((alpha shl 24) and 0x00FFFFFF.inv())
    }

}
