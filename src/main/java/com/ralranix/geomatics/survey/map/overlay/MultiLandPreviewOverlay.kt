/*
 * Draws a list of lands onto an osmdroid map and reports which land a tap falls on. setLands and
 * setSelectedIndexes fill the state that draw reads on every frame. draw skips lands whose shape
 * misses the screen rectangle, builds a path for each remaining land through getBoundPath, and
 * passes it to drawBound for the fill and outline and to drawId for the name label. onTouchEvent
 * finds at most one hit land on ACTION_DOWN and stores it with the press position; on ACTION_UP it
 * calls the click listener if the finger has barely moved. setLands also clears the selection, so
 * the selection must be set after the lands.
 */
package com.ralranix.geomatics.survey.map.overlay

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
import com.vividsolutions.jts.geom.GeometryFactory
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.survey.map.interfaces.IMultiLandPreviewOverlay
import com.ralranix.geomatics.survey.map.interfaces.OnLandsClickListener
import com.ralranix.geomatics.survey.map.utils.DrawUtil
import com.dorravia.support.geo.ILatLng

import org.osmdroid.api.IGeoPoint
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class MultiLandPreviewOverlay : OsmdroidBufferedOverlay(), IMultiLandPreviewOverlay {

    private val mBoundColor: Int = Color.WHITE
    private val mBoundSelectedColor: Int = Color.GREEN
    private val mBoundWidth: Float = 4f

    override var id: String = ""
    var isPreview: Boolean = false //是否预览

    private val mGeometryPaint = Paint()
    private val mTextPaint: Paint = TextPaint()

    private val mCachePaint = Paint()

    private val mLands: MutableList<Land> = mutableListOf()
    /**
     * Used as a set: each selected index is stored as both key and value, so draw treats position
     * i as selected only when looking it up returns i itself. Duplicate indexes collapse to one
     * entry.
     */
    private val mSelectedIndexes: SparseIntArray = SparseIntArray()

    private val factory = GeometryFactory()
    var isClickable: Boolean = true
    private var listener: OnLandsClickListener? = null
    private val mTempRect = RectF()

    /**
     * Press position, written only when ACTION_DOWN hits a land; ACTION_UP measures the release
     * against it.
     */
    private var mDownX: Int = 0
    private var mDownY: Int = 0

    /**
     * Holds the land hit by the last ACTION_DOWN, at most one because the search stops at the
     * first hit. This same list is passed to the listener and is cleared on the next press.
     */
    private val mDownWorkAreas: MutableList<Land> = mutableListOf()

    private var mScreenBound: Rect? = null
    private var mFocusLatLng: IGeoPoint? = null

    private val circleRect : RectF = RectF()

    init {
        mGeometryPaint.isAntiAlias = true

        // FILL_AND_STROKE lets drawId use strokeWidth to draw a thicker black copy of the label
        // under the coloured one.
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
        // The stroke width is set only here, so the outlines drawn by drawBound rely on this
        // running before the loop.
        mGeometryPaint.color = mBoundColor
        mGeometryPaint.strokeWidth = mBoundWidth

        val zoom = pj.zoomLevel

        mScreenBound = pj.screenRect
        // A closed ring: the fifth coordinate repeats the first, as JTS polygons require, so the
        // screen rectangle can be tested against each land's coordinates.
        val coordinates = arrayOfNulls<Coordinate>(5)
        coordinates[0] = Coordinate(mScreenBound!!.left.toDouble(), mScreenBound!!.top.toDouble())
        coordinates[1] = Coordinate(mScreenBound!!.right.toDouble(), mScreenBound!!.top.toDouble())
        coordinates[2] = Coordinate(
            mScreenBound!!.right.toDouble(),
            mScreenBound!!.bottom.toDouble()
        )
        coordinates[3] = Coordinate(
            mScreenBound!!.left.toDouble(),
            mScreenBound!!.bottom.toDouble()
        )
        coordinates[4] = Coordinate(mScreenBound!!.left.toDouble(), mScreenBound!!.top.toDouble())
        val screenPolygon = factory.createPolygon(coordinates)
        var selected: Boolean = false
        var surveyed: Boolean = false
        val len = mLands.size
        for (i in 0 until len) {
            val land = mLands[i]
            val position = mSelectedIndexes.get(i, -1)
            selected = position != -1 && position == i

            val coordinates2 = DrawUtil.getCoordinates(pj, land.points)
            // Lands whose shape does not intersect the screen rectangle are skipped entirely,
            // labels included.
            if (screenPolygon.intersects(factory.createPolygon(coordinates2))) {
                // Inspection lands are drawn as open lines, and every other planning type as a
                // closed area.
                val isClosed = land.planingType != PlanningTypeEnum.INSPECT
                val bounds = getBoundPath(pj, land.points, isClosed) ?: continue

                // A land counts as surveyed once either its local state or its cloud state has
                // reached the given threshold. This picks the dark fill and the yellow label.
                surveyed = land.localStatus >= LandLocalState.LOCAL_SURVEY.state || land.cloudStatus >= LandCloudState.FLIGHT_COMPLETE.state
                // Outlines and fills are drawn only above zoom 12, while inspection points and
                // labels are drawn at every zoom.
                if(zoom>12) {
                    drawBound(
                        canvas,
                        bounds,
                        selected,
                        surveyed  ,
                        isClosed
                    )
                }
                //巡检点
                if(land.planingType==PlanningTypeEnum.INSPECT){
                    land.points.forEach { lalng ->
                        val lat = lalng.latitude
                        val lng = lalng.longitude
                        val point = pj.toPixels(
                            GeoPoint(lat, lng),
                            null
                        )
                        // Each inspection point is a filled circle of radius 16 in the paint's
                        // current colour.
                        mGeometryPaint.setStyle(Paint.Style.FILL)
                        drawPoint(canvas, point, 16f, mGeometryPaint)

                    }
                }

                // The label is centred on the centre of the path's bounding box, not on the
                // shape's centroid.
                bounds.computeBounds(mTempRect, false)

                val centerX = mTempRect.centerX()
                val centerY = mTempRect.centerY()
                var name: String? = land.name

                if (name != null){
                    // Keeps only the text after the last underscore, so "A_B_12" becomes "12".
                    // Without an underscore lastIndexOf gives -1, so the whole name is kept.
                    val lastIndexOf = name.lastIndexOf("_")
                    val lastIndex = lastIndexOf + 1
                    name = name.substring(lastIndex)
                    drawId(
                        canvas,
                        centerX,
                        centerY,
                        name,
                        selected,
                        surveyed
                    )
                }

            }
        }
    }


    //draw point center

    private fun drawPoint(canvas: Canvas, point: Point, radius: Float, paint: Paint) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }

    /**
     * Projects each vertex to screen pixels in order, moving to the first and drawing lines to the
     * rest. It returns null for an empty list so draw skips that land, and it closes the path only
     * for area shapes.
     */
    private fun getBoundPath(pj: Projection,bound: List<ILatLng>, closed: Boolean = true): Path? {
        val size = bound.size
        if (size == 0) {
            return null
        }
        val path = Path()
        var pixels = bound[0].run {
            pj.toPixels(
                GeoPoint(latitude,longitude),
                null)
        }
        path.rewind()
        path.moveTo(pixels.x.toFloat(), pixels.y.toFloat())
        for (i in 1 until size) {
            pixels = bound[i].run {
                pj.toPixels(
                    GeoPoint(latitude,longitude),
                    null
                )
            }
            path.lineTo(pixels.x.toFloat(), pixels.y.toFloat())
        }
        if (closed) {
            path.close()
        }
        return path
    }

    /**
     * Hit testing runs only on ACTION_DOWN and ACTION_UP. Every path ends in the superclass call,
     * so this overlay never consumes the event itself.
     */
    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        if (!isEnabled || !isClickable) {
            return super.onTouchEvent(event, mapView)
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x.toInt()
                val y = event.y.toInt()
                val proj = mapView.projection
                val zoomLevel = proj.zoomLevel
                // Cleared on every press, so a press that hits nothing cannot fire the previous
                // land on release.
                mDownWorkAreas.clear()

                for (land in mLands) {

                    val coordinates = DrawUtil.getCoordinates(proj, land.points)
                    val polygon = factory.createPolygon(coordinates)

                    if(zoomLevel<15){
                        // 缩放级别较小时，按质心附近的区域判断点击
                        val centroid = polygon.centroid
                        val centroidx = centroid.x
                        val centroidy = polygon.centroid.y
                        circleRect.set(centroidx.toFloat()-20,centroidy.toFloat()-20,centroidx.toFloat()+40,centroidy.toFloat()+40)
                        if (circleRect.contains(
                                x.toFloat(),
                                y.toFloat()
                            )) {
                            mDownX = x
                            mDownY = y
                            mDownWorkAreas.add(land)
                            // Stops at the first hit, so where lands overlap, the one earlier in
                            // mLands wins.
                            break
                        }
                    }else{
                        // From zoom 15 up, a tap must fall inside the land's polygon itself.
                        if (polygon.contains(factory.createPoint(Coordinate(x.toDouble(),y.toDouble())))) {
                            mDownX = x
                            mDownY = y
                            mDownWorkAreas.add(land)
                            break
                        }

                    }
                }
            }
            MotionEvent.ACTION_UP  -> {
                val x = event.x.toInt()
                val y = event.y.toInt()
                // A tap counts as a click only if the release is within 1 px of the press on both
                // axes. For example, a press at (100,200) and a release at (101,199) fires, but a
                // release at (102,200) does not.
                if (Math.abs(x - mDownX) < 2 && Math.abs(y - mDownY) < 2) {
                    if (mDownWorkAreas.isNotEmpty()) {
                        listener?.onLandsLClick(mDownWorkAreas)
                    }
                }
            }
        }

        return super.onTouchEvent(event, mapView)
    }

    /**
     * Replaces the lands and drops the selection, since stored indexes are positions in mLands.
     */
    override fun setLands(lands: List<Land>) {
        mSelectedIndexes.clear()
        mLands.clear()
        if (!lands.isNullOrEmpty()) {
            mLands.addAll(lands)
        }
    }

    /**
     * Replaces the selection with the given positions into the list from setLands. Indexes outside
     * that list are stored but never match in draw.
     */
    override fun setSelectedIndexes(indexes: List<Int>) {
        mSelectedIndexes.clear()
        if (!indexes.isNullOrEmpty()) {
            val len = indexes.size
            for (i in 0 until len) {
                indexes[i].apply {
                    mSelectedIndexes.put(this, this)
                }
            }
        }
    }

    /**
     * Fills closed shapes when not in preview, then always strokes the outline in white. The fill
     * is translucent white by default, translucent green when selected, or dark when surveyed, and
     * selection takes priority over surveyed.
     */
    private fun drawBound(
        canvas: Canvas,
        boundPath: Path,
        selected: Boolean,
        surveyed: Boolean,
        isClosed: Boolean = true//面或线
    ) {

            var fillColor = getAlphaColor(mBoundColor, 48)

            //选中的为绿色半透明，否则已飞行测绘的为黑色半透明
            if (selected) {
                fillColor = getAlphaColor(mBoundSelectedColor, 48)
            } else if (surveyed) {
                // Black with alpha 0x9A, more opaque than the alpha 48 used for the other fills.
                fillColor = 0x9A000000u.toInt()
            }

        if(!isPreview&&isClosed){//不是预览且是线就不填充线
            mGeometryPaint.style = Paint.Style.FILL
            mGeometryPaint.color = fillColor
            canvas.drawPath(boundPath, mGeometryPaint)
        }
        mGeometryPaint.style = Paint.Style.STROKE
        mGeometryPaint.color = mBoundColor
        canvas.drawPath(boundPath, mGeometryPaint)

    }


    /**
     * Draws the label twice at the same spot. The first pass is black with stroke width 3 as an
     * outline. The second has no stroke and uses yellow when surveyed, otherwise green when
     * selected, otherwise white.
     */
    private fun drawId(canvas: Canvas, cx: Float, cy: Float, text: String, selected: Boolean = false, surveyed: Boolean = false) {
        val engTextWidth = mTextPaint.measureText(text)

        val textColor = if (selected) mBoundSelectedColor else mBoundColor

        mTextPaint.textSize = 24f
        mTextPaint.strokeWidth = 3f
        mTextPaint.color = Color.BLACK
        // Text is shifted left by half its measured width to centre it, and down by 9 so the
        // baseline sits near the centre.
        canvas.drawText(
            text,
            cx - engTextWidth / 2,

            cy + 9,
            mTextPaint
        )

        mTextPaint.strokeWidth = 0f
        if(surveyed){
            mTextPaint.color = Color.YELLOW
        }else{
            mTextPaint.color = textColor
        }
        canvas.drawText(
            text,
            cx - engTextWidth / 2,

            cy + 9,
            mTextPaint
        )

    }


    override fun setOnLandsClickListener(listener: OnLandsClickListener) {
        this.listener = listener
    }

    /**
     * Keeps the RGB bits of the colour and replaces its alpha byte. The two parts do not overlap,
     * so xor acts as or: WHITE with alpha 48 gives 0x30FFFFFF, and GREEN gives 0x3000FF00.
     */
    private fun getAlphaColor(strokeColor: Int, alpha: Int): Int {
        return strokeColor and 0x00FFFFFF xor (alpha shl 24 and -0x1000000)
    }

    companion object {
        private const val RADIUS = 40
    }
}
