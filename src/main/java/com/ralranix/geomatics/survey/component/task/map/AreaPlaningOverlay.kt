/*
 * Lets the user draw and edit a planning outline on an osmdroid map by touch, then draws it with
 * split blocks, side lengths and a route preview. The vertices are kept in mGeometryPoints, and
 * mMidpointList holds one draggable midpoint per edge; every edit changes both lists together.
 * onTouchEvent sorts each finished gesture into a swipe, long press or single tap and passes it to
 * dealSwipe, sealDeal or dealSingleTap. draw() stores the current projection, rebuilds
 * mScreenBoxes in screen pixels, paints everything and reports the area to the Listener. getBlocks
 * and drawRoute read those pixel boxes back through the stored projection, so they only reflect
 * what the last draw computed.
 */
package com.ralranix.geomatics.survey.component.task.map

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Vibrator
import android.text.TextPaint
import android.view.MotionEvent
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.Polygon
import com.vividsolutions.jts.io.WKTReader
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.geomatics.map.interfaces.IDrawingOverlay
import com.ralranix.geomatics.repository.model.camera.XCameraConfig
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.route.WayPoint
import com.ralranix.geomatics.repository.utils.ReferenceLineBuilder
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.task.utils.LandSplit
import com.ralranix.geomatics.utils.JtsUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.nofly.NoFly
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import java.util.ArrayList
import java.util.LinkedList
import kotlin.math.roundToInt
import kotlin.math.sqrt
import org.osmdroid.api.IGeoPoint
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay
import timber.log.Timber

/**
 * Whether the outline is closed depends only on planningType (see isSeal); mMap is used to request
 * redraws and to zoom the camera.
 */
class AreaPlaningOverlay(private val mMap: IMap) : Overlay(), IDrawingOverlay {

    /**
     * Callbacks to the host: onPolyGonsInit fires after a tap creates the starting square, and
     * onSizeChanged fires after every draw with the current area, or 0.0 when there are too few
     * vertices.
     */
    interface Listener {
        fun onPolyGonsInit()
        fun onSizeChanged(size: Double)
    }

    companion object {
        /**
         * Hit radius in raw pixels, not dp, used by checkTouchOnAnchors against the straight-line
         * distance from the touch to an anchor.
         */
        private var R_BOUNDER = 50

//        锚点大小
        private var ANCHOR_SIZE: Float = 8f

//        "+" 图标相对锚点缩小的尺寸
        private const val ANCHOR_ICON_SIZE: Float = 1f


        private var TEXT_COLOR = Color.BLACK

//        触发长按的阈值
        private const val TIME_LONG_PRESS: Int = 500 //ms

        private const val TIME_IF_MOVE: Int = 150

        /**
         * Pixel threshold tested against the movement added up on each axis; once either axis
         * passes it, the gesture counts as a drag or swipe rather than a tap or long press.
         */
        private const val DISTANCE_IF_MOVE: Int = 20

        /**
         * drawSplitLands skips re-splitting when checkAreaLargeThan reports the outline above this
         * value; outside code can read it but not set it.
         */
        var PROJECT_MAX_AREA = 100000
            private set

    }

    /**
     * Limit compared with area times 0.0015 in canSplit and checkLandUnitArea.
     */
    var LAND_MAX_AREA = 700
    /**
     * Rebuilt by drawRoute on each frame that has exactly one screen box.
     */
    var mRefPoints: List<WayPoint> = ArrayList()
    /**
     * Projection seen by the last draw; screenPointToLatlng dereferences it with !!, so screen
     * boxes can only be turned into coordinates after a draw.
     */
    var mProjection: Projection? = null
    var config: XCameraConfig? = null
    var planningType: PlanningTypeEnum = PlanningTypeEnum.NORMAL
    /**
     * Full corridor width for BAND; drawBand buffers by half of it on each side.
     */
    var mBandWidth = 100.0
    /**
     * Segment length passed to LandSplit.divideLineByScreenPoint when a BAND outline is split.
     */
    var mSegmentLength: Double = 500.0
    /**
     * Cell width and height passed to LandSplit.dividePolygonByScreenPoint; the defaults are 3 and
     * 4 times 210.8.
     */
    var mWidth: Double = 210.8 * 3
    var mHeight: Double = 210.8 * 4
    private val baseLength = 210.8
    val halfSideLen = ConvertUtils.dp2px(70f)

    /***************************************绘制参数*******************************/
    private val mStrokePaint = Paint()
    private val mRoutePaint = Paint()
    /**
     * One paint shared by edges, anchors, midpoints and the band fill; each draw step sets its
     * colour just before use.
     */
    private val mFillPaint = Paint()
    private val mCachePaint = Paint()
    private val mTextPaint = TextPaint()

//    地理坐标
    private val mGeometryPoints = arrayListOf<ILatLng>()
    //    地理坐标
    private val mBandPoints = arrayListOf<ILatLng>()
    @Volatile
    private var mScreenBoxes: List<LandSplit.ScreenBox> = ArrayList()

    /**
     * Set to MutilPoint when a second finger lands so that the next ACTION_UP is ignored;
     * otherwise reset to None at the end of each ACTION_UP.
     */
    private var mTouchEventType = TouchEventType.None
    private var mDownTime: Long = 0
    /**
     * downX and downY are overwritten on every ACTION_MOVE, so at ACTION_UP they hold the last
     * move position, not the first touch.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Movement added up per axis; for example, x moves of 8 px and then 15 px give 23, which
     * passes DISTANCE_IF_MOVE (20).
     */
    private var moveX = 0f
    private var moveY = 0f
    /**
     * Index of the vertex showing the delete icon, or -1 for none; a second long press on that
     * same vertex deletes it.
     */
    private var mPointDelete = -1

    /**
     * Circle radius in pixels; the icon half-width is 1 dp smaller (7 dp against 8 dp), so the
     * plus and delete icons fit inside the circle.
     */
    private var mAnchorSize = ConvertUtils.dp2px(ANCHOR_SIZE)
    private var mAnchorIConSize = ConvertUtils.dp2px(ANCHOR_SIZE - ANCHOR_ICON_SIZE)
    /**
     * Gives a short buzz when an anchor is grabbed on ACTION_DOWN.
     */
    private var vibrator: Vibrator? = ToastUtils.getApp().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    /**
     * The grabbed vertex or midpoint object itself, not a copy, so movePoint's in-place edits
     * change the list entry directly.
     */
    private var mSelectedPoint: ILatLng? = null
    /**
     * Invariant: entry i is the midpoint of the edge from vertex i to vertex i+1, wrapping to
     * vertex 0 when the outline is closed; its size equals the vertex count when closed and is one
     * less when open.
     */
    private var mMidpointList = LinkedList<ILatLng>()
    /**
     * Screen position of the grabbed anchor at ACTION_DOWN, or null if nothing was grabbed; used
     * to move the anchor back when an edit makes the outline cross itself.
     */
    private var mPrePoint: Point? = null

    private var mListener: Listener? = null
    init {
        /*********************************绘制参数设置*************************************/
        mStrokePaint.style = Paint.Style.STROKE //描边
        mStrokePaint.isAntiAlias = true
        mRoutePaint.style = Paint.Style.STROKE //描边
        mRoutePaint.isAntiAlias = true
        mRoutePaint.strokeWidth = 2f
        mRoutePaint.color = Color.GREEN

        mFillPaint.style = Paint.Style.FILL //填充实心
        mFillPaint.isAntiAlias = true
        mCachePaint.style = Paint.Style.FILL
        mTextPaint.style = Paint.Style.FILL
        mTextPaint.color = TEXT_COLOR
        mTextPaint.textSize = 28f
        mTextPaint.isAntiAlias = true
        // planningType is initialised before this block runs, so this always logs NORMAL; callers
        // set the real type afterwards.
        LogUtils.d("projectType = $planningType")
    }

    //    各分区的边界点
    fun getBlocks(): List<List<ILatLng>> {
        val blocks = arrayListOf<List<ILatLng>>()
        // INSPECT returns the live vertex list, not a copy; other types convert each pixel box
        // through mProjection, so the result follows the last draw's view.
        if (planningType == PlanningTypeEnum.INSPECT) {
            blocks.add(mGeometryPoints)
        } else {
            mScreenBoxes.forEach { box ->
                blocks.add(box.points.map {
                    screenPointToLatlng(it)
                })
            }
        }
        return blocks
    }

    //分区数量
    fun getBlocksNumber() = mScreenBoxes.size

    //线状区域边界线长度
    fun getLength(): Double {
        // Fewer than two vertices give 0.0; the points are copied into LatLng objects for
        // JtsUtils.
        if (mGeometryPoints.size > 1) {
            return JtsUtils.getLength(mGeometryPoints.map { LatLng(it.latitude, it.longitude) })
        }
        return 0.0
    }

    private fun screenPointToLatlng(point: PointF): LatLng {
        // Pixel coordinates are truncated to integers before unprojecting.
        val loc = mProjection!!.fromPixels(point.x.toInt(), point.y.toInt())
        return LatLng(loc.latitude, loc.longitude)
    }

    /**
     * Returns true only while a grabbed anchor is being dragged; every other case returns false,
     * so the map still pans and zooms.
     */
    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        var downPoint: Point? = null
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownTime = System.currentTimeMillis()
                downX = event.x
                downY = event.y
                moveX = 0f
                moveY = 0f
                //check is anchor point
                var index = checkTouchOnAnchors(event.x, event.y, mapView!!.projection, mGeometryPoints)
                // Vertices are tested before midpoints, so a vertex wins where the two overlap;
                // the index from whichever test ran is reused below.
                if (index >= 0) {
                    vibrator?.vibrate(30)
                    mSelectedPoint = mGeometryPoints[index]
                } else {
                    index = checkTouchOnAnchors(event.x, event.y, mapView.projection, mMidpointList)
                    if (index >= 0) {
                        vibrator?.vibrate(30)
                        mSelectedPoint = mMidpointList[index]
                    }
                }

                if (index >= 0) {
                    // Local copy that shadows the field so the value is non-null for
                    // getScreenPoint.
                    val mSelectedPoint = mSelectedPoint!!
                    downPoint = getScreenPoint(mapView.projection, mSelectedPoint)
                }
                // Stays null when nothing was grabbed, which tells dealSwipe and sealDeal that
                // there is no position to restore.
                mPrePoint = downPoint

                invalidate()
                return false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                LogUtils.d("ACTION_POINTER_DOWN")
                // A second finger starts a pinch, so the selection is dropped and no anchor gets
                // dragged.
                mTouchEventType = TouchEventType.MutilPoint
                mSelectedPoint = null
            }
            MotionEvent.ACTION_MOVE -> {
                val duration = System.currentTimeMillis() - mDownTime
                // Adds up the absolute movement since the last event, then makes the current
                // position the new reference.
                moveX += Math.abs(event.x - downX)
                moveY += Math.abs(event.y - downY)
                downX = event.x
                downY = event.y
                if (mSelectedPoint != null) {
                    //let selected anchor followed by user`s touch
                    if (moveX > DISTANCE_IF_MOVE || moveY > DISTANCE_IF_MOVE) {
                        // Dragging only starts after the threshold is passed; from then on the
                        // anchor follows the finger. For a midpoint, movePoint only changes its
                        // coordinates because it is not in the vertex list.
                        movePoint(mSelectedPoint!!, mapView!!.projection, event.x.toInt(), event.y.toInt())
                        invalidate()
                    }
                    // Consuming the move stops the map from panning while an anchor is held.
                    return true
                } else {
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                if (mTouchEventType == TouchEventType.MutilPoint) {
                    mTouchEventType = TouchEventType.None
                    mSelectedPoint = null
                    return false
                }

                //step 1. confirm this event is single tap or long press
                val duration = System.currentTimeMillis() - mDownTime
                // Worked cases: 25 px of total x movement gives Swipe; little movement and a 600
                // ms hold gives LongPress; a 300 ms touch gives SingleTap.
                if (moveX > DISTANCE_IF_MOVE || moveY > DISTANCE_IF_MOVE) {
                    mTouchEventType = TouchEventType.Swipe
                    dealSwipe(event!!.x, event.y, mapView!!.projection)
                } else {
                    if (duration > TIME_LONG_PRESS) {
                        mTouchEventType = TouchEventType.LongPress
                        // Uses downX and downY, which by now hold the last reported position.
                        sealDeal(downX, downY, mapView!!.projection)
                    } else {
                        mTouchEventType = TouchEventType.SingleTap
                        dealSingleTap(downX, downY, mapView!!.projection)
                    }
                }
                // Clears the per-gesture state so that the next ACTION_DOWN starts fresh.
                mSelectedPoint = null
                mDownTime = 0L
                mTouchEventType = TouchEventType.None
                invalidate()
            }
        }
        return false
    }


    /**
     * Area from JtsUtils.getAreaSizeM2 times 0.0015 must exceed LAND_MAX_AREA; with 700 this means
     * an area above about 466,667 in that function's units.
     */
    fun canSplit() = JtsUtils.getAreaSizeM2(mGeometryPoints) * 0.0015 > LAND_MAX_AREA

    /**
     * BAND is always false; otherwise both the outline and one cell must pass the limit. The
     * default cell 632.4 × 843.2 gives 533,239.68 × 0.0015 ≈ 799.9, which is above 700.
     */
    fun checkLandUnitArea() = when {
        planningType == PlanningTypeEnum.BAND -> false
        canSplit() && mWidth * mHeight * 0.0015 > LAND_MAX_AREA -> true
        else -> false
    }

    /**
     * Fewer than two vertices, an invalid polygon or a parse exception all give false.
     */
    fun checkAreaLargeThan(max: Int): Boolean {
        if (mGeometryPoints.size < 2) {
            return false
        }
        try {
            val wktReader = WKTReader()
            val polygon = wktReader.read(JtsUtils.getProjectionPolygon(mGeometryPoints)) as Polygon
            if (polygon.isValid) {
                if (polygon.area * 0.0015 > max) return true
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    //检查合法性
    fun checkValid(): Boolean {
        // Needs at least 2 vertices for BAND and INSPECT and 3 otherwise; for INSPECT the block
        // list is then never empty, while other types depend on boxes from the last draw.
        if (mGeometryPoints.size < if (planningType == PlanningTypeEnum.BAND || planningType == PlanningTypeEnum.INSPECT) 2 else 3) {
            return false
        }
        getBlocks().apply {
            return isNotEmpty()
        }
    }

    //检查是否位于禁飞区内
    fun checkInNoFlyArea(): Boolean {
        if (mGeometryPoints.isNotEmpty()) {
            // Looks up no-fly areas within a 50000.0 radius of the first vertex for the current
            // user, and returns true when the outline is not reported safe; an empty outline gives
            // false.
            val areas = NoFly.getManager().findAreas(mGeometryPoints[0].latitude,
                    mGeometryPoints[0].longitude, 50000.0, AccountManager.getInstance().user.guid)
            if (!NoFly.getManager().checkPolygon(mGeometryPoints, areas).safe) {
                return true
            }
        }
        return false
    }


    /**
     * Each edge is drawn as two segments through its midpoint, so a dragged midpoint visibly bends
     * the edge; edges turn red while isJoin is true.
     */
    private fun drawPathAndAnchors(canvas: Canvas, projection: Projection) {
        val isSelfCross = isJoin()
        mFillPaint.strokeWidth = 4f
        for (i in 0..mGeometryPoints.size - 1) {
            val anchor0 = mGeometryPoints[i]
            val geoStart = createIGeoPointByLatLng(anchor0)
            val start = projection.toPixels(geoStart, null)

            /// not seal
            if (!isSeal() && i == mGeometryPoints.size - 1) {
                printVertex(canvas, start.x, start.y, mPointDelete != -1 && mPointDelete == i)
                break
            }

            //midpoint
            val anchor1 = mMidpointList[i]
            val geoMidPoint = createIGeoPointByLatLng(anchor1)
            val mid = projection.toPixels(geoMidPoint, null)
            //path
            mFillPaint.color = if (isSelfCross) Color.RED else Color.YELLOW
            // The modulo makes the last vertex of a closed outline connect back to vertex 0.
            val anchor2 = mGeometryPoints[(i + 1) % mGeometryPoints.size]
            val geoEnd = createIGeoPointByLatLng(anchor2)
            val end = projection.toPixels(geoEnd, null)
            canvas.drawLine(start.x.toFloat(), start.y.toFloat(), mid.x.toFloat(), mid.y.toFloat(), mFillPaint)
            canvas.drawLine(mid.x.toFloat(), mid.y.toFloat(), end.x.toFloat(), end.y.toFloat(), mFillPaint)

            //Anchor
            printVertex(canvas, start.x, start.y, mPointDelete != -1 && mPointDelete == i)
            //midpoint
            mFillPaint.color = Color.WHITE
            canvas.drawCircle(mid.x.toFloat(), mid.y.toFloat(), mAnchorSize.toFloat(), mFillPaint)
            val midIconRect = Rect(mid.x - mAnchorIConSize, mid.y - mAnchorIConSize, mid.x + mAnchorIConSize, mid.y + mAnchorIConSize)
            canvas.drawBitmap(ImageUtils.getBitmap(R.mipmap.ic_plus), null, midIconRect, mFillPaint)
            if (planningType == PlanningTypeEnum.BAND) drawBand(canvas, projection)
        }
        // Vertex 0 is drawn again last so that it sits on top of the closing edge's segment.
        if (isSeal()) {
            val anchorEnd = mGeometryPoints[0]
            val geoPoint = createIGeoPointByLatLng(anchorEnd)
            val end = projection.toPixels(geoPoint, null)
            printVertex(canvas, end.x, end.y, mPointDelete != -1 && mPointDelete == 0)
        }
    }

    /**
     * Builds a polygon from the vertices with the midpoints placed between them, and returns true
     * when JtsUtils.getPolygonsNum reports zero or fewer; open or empty outlines give false.
     * Drawing shows edges red in that case, and the gesture handlers put the grabbed anchor back.
     */
    private fun isJoin(): Boolean {
        if (mGeometryPoints.size <= 0) {
            return false
        }
        if (!isSeal()) return false
        var geoPoints = arrayListOf<ILatLng>()
        for (i in 0..mGeometryPoints.size - 1) {
            geoPoints.add(mGeometryPoints[i])
            geoPoints.add(mMidpointList[i])
        }
        val polyGon = JtsUtils.getPolygon1(geoPoints) as Geometry
        return JtsUtils.getPolygonsNum(polyGon) <= 0
    }

    /**
     * Yellow vertex disc, with the delete icon on top when the vertex is marked for deletion.
     */
    private fun printVertex(canvas: Canvas, x: Int, y: Int, isDelete: Boolean) {
        mFillPaint.color = Color.YELLOW
        canvas.drawCircle(x.toFloat(), y.toFloat(), mAnchorSize.toFloat(), mFillPaint)
        if (isDelete) {
            val deleteRect = Rect(x - mAnchorIConSize, y - mAnchorIConSize, x + mAnchorIConSize, y + mAnchorIConSize)
            canvas.drawBitmap(ImageUtils.getBitmap(R.mipmap.ic_delete_planning), null, deleteRect, mFillPaint)
        }
    }

    /**
     * Rebuilds mScreenBoxes in this frame's pixels. Early returns for too few vertices or too
     * large an area leave the previous boxes in place.
     */
    private fun drawSplitLands(canvas: Canvas, pj: Projection) {
        if (mGeometryPoints.size < if (planningType == PlanningTypeEnum.BAND) 2 else 3) {
            return
        }
        if (checkAreaLargeThan(PROJECT_MAX_AREA)) return
        //使用JTS
        val polygonPointsF: MutableList<Point> = arrayListOf()
        mGeometryPoints.forEach {
            // mProjection was just set by draw to the same projection as pj.
            polygonPointsF.add(getScreenPoint(mProjection!!, it))
        }
        if (planningType == PlanningTypeEnum.BAND) {
            mScreenBoxes = LandSplit.divideLineByScreenPoint(polygonPointsF, pj, mSegmentLength, mBandWidth)
        } else {
            if (canSplit()) {
                mScreenBoxes = LandSplit.dividePolygonByScreenPoint(polygonPointsF, pj, mWidth, mHeight)
            } else {
                // JTS needs a closed ring, so the first coordinate is repeated; for example, 4
                // vertices give 5 coordinates.
                var coordinates = arrayOfNulls<Coordinate>(polygonPointsF.size + 1)
                var index = 0
                polygonPointsF.forEach {
                    coordinates[index++] = Coordinate(it.x.toDouble(), it.y.toDouble())
                }
                coordinates[index] = coordinates[0]
                val polygon = JtsUtils.sGeometryFactory.createPolygon(coordinates)
                // A self-crossing or otherwise invalid polygon leaves mScreenBoxes unchanged.
                if (polygon.isValid) {
                    val gridsBox = LandSplit.geometryToGrid(polygon)
                    if (gridsBox != null) mScreenBoxes = listOf(gridsBox)
                }
            }
        }
        val path = Path()
        mScreenBoxes.forEach {
            // One Path object is reset and reused for each box.
            path.rewind()
            var first = true
            for (point in it.points) {
                if (first) {
                    first = false
                    path.moveTo(point.x, point.y)
                } else {
                    path.lineTo(point.x, point.y)
                }
            }
            path.close()
            mStrokePaint.strokeWidth = 2f
            mStrokePaint.color = Color.GREEN
            canvas.drawPath(path, mStrokePaint)
        }
    }


    override fun draw(pCanvas: Canvas, mapView: MapView, shadow: Boolean) {
        // The shadow pass draws nothing.
        if (shadow) {
            return
        }
        val projection = mapView.projection
        mProjection = projection
        // Only a closed-type outline with no vertices stops here; open types continue, and each
        // draw step checks lengths itself.
        if (mGeometryPoints.size == 0 && isSeal()) {
//            没有区域也没有图层
            return
        }

        pCanvas.save()
        if (planningType != PlanningTypeEnum.INSPECT) {
            //单独计算,切分区域
            drawSplitLands(pCanvas, projection)
        }
        drawPathAndAnchors(pCanvas, projection)
        drawSideLength(pCanvas, projection)
        if (planningType != PlanningTypeEnum.INSPECT) drawRoute(pCanvas, projection)
        pCanvas.restore()
        // Runs on every frame, so the listener gets a size callback per redraw.
        updateAreaSize()
    }

    /**
     * Draws the vertices as one polyline, closed for NORMAL and GRID; for BAND the corridor is
     * drawn before the centre line.
     */
    private fun drawGeometry(canvas: Canvas, pj: Projection) {
        mStrokePaint.strokeWidth = 4f
        mStrokePaint.color = Color.YELLOW
        val size = mGeometryPoints.size
        if (size < 2) {
            return
        }
        val path = Path()
        var p = getScreenPoint(pj, mGeometryPoints[0])
        path.moveTo(p.x.toFloat(), p.y.toFloat())

        for (i in 1..size - 1) {
            p = getScreenPoint(pj, mGeometryPoints[i])
            path.lineTo(p.x.toFloat(), p.y.toFloat())
        }
        if (planningType == PlanningTypeEnum.NORMAL || planningType == PlanningTypeEnum.GRID) {
            path.close()
        } else if (planningType == PlanningTypeEnum.BAND) {
            drawBand(canvas, pj)
        }
        canvas.drawPath(path, mStrokePaint)
    }

    /**
     * Projects the vertices onto a local plane anchored at the first vertex, buffers the line with
     * JTS (10 segments per quadrant, flat end caps), and projects the result back into
     * mBandPoints. A width of 100 gives 50 on each side. Needs at least one vertex.
     */
    private fun drawBand(canvas: Canvas, pj: Projection) {
        val coorinatePoly = mGeometryPoints.size
        val firstPoint = mGeometryPoints[0]
        val projectionA = SimpleProjection(firstPoint)
        val lineString = arrayOfNulls<Coordinate>(coorinatePoly)
        var iGeoPoint: IPoint = projectionA.GeoPoint2Point(firstPoint)
        lineString[0] = Coordinate(iGeoPoint.x, iGeoPoint.y)
        mGeometryPoints.forEachIndexed { index, iLatLng ->
            if (index > 0) {
                iGeoPoint = projectionA.GeoPoint2Point(iLatLng)
                lineString[index] = Coordinate(iGeoPoint.x, iGeoPoint.y)
            }
        }
        val bufferPoly = JtsUtils.sGeometryFactory.createLineString(lineString).buffer(mBandWidth / 2, 10, 2)
        mBandPoints.clear()
        val bandPoints = bufferPoly.coordinates

        Timber.d(bufferPoly.toText())

        bandPoints.forEach {
            mBandPoints.add(projectionA.Point2GeoPoint(it.x, it.y))
        }
        val path = Path()
        // The fill uses mFillPaint; the outline uses mStrokePaint with whatever colour it last
        // held.
        val shadowPath = Path()
        var p = getScreenPoint(pj, mBandPoints[0])
        path.moveTo(p.x.toFloat(), p.y.toFloat())
        shadowPath.moveTo(p.x.toFloat(), p.y.toFloat())
        var i = 1
        while (i < mBandPoints.size) {
            p = getScreenPoint(pj, mBandPoints[i])
            path.lineTo(p.x.toFloat(), p.y.toFloat())
            shadowPath.lineTo(p.x.toFloat(), p.y.toFloat())
            i++
        }
        path.close()
        mFillPaint.color = 0x2000FF00

        canvas.drawPath(shadowPath, mFillPaint)
        mStrokePaint.strokeWidth = 4f
        canvas.drawPath(path, mStrokePaint)
    }

    /**
     * BAND draws plain 5 px dots; other types draw circles of raw radius ANCHOR_SIZE labelled from
     * 1 upward.
     */
    private fun drawAnchors(canvas: Canvas, pj: Projection) {
        mFillPaint.color = Color.YELLOW
        if (planningType == PlanningTypeEnum.BAND) {
            mGeometryPoints.forEach {
                val point = getScreenPoint(pj, it)
                canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 5f, mFillPaint)
            }
        } else {
            val size = mGeometryPoints.size
            mTextPaint.color = Color.BLACK
            for (i in 0..size - 1) {
                val geoPoint = mGeometryPoints[i]
                val point = getScreenPoint(pj, geoPoint)
                canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), ANCHOR_SIZE, mFillPaint)
                mTextPaint.textAlign = Paint.Align.CENTER
                canvas.drawText("${i + 1}", point.x.toFloat(), (point.y + 9).toFloat(), mTextPaint)
            }
        }
    }


    /**
     * Runs only with a camera config, enough vertices and exactly one box. Points come in pass
     * pairs (0,1), (2,3)…, drawn as straight lines, and drawArc joins 1→2, 3→4…; for example, 6
     * points give 3 lines and 2 turn arcs.
     */
    private fun drawRoute(canvas: Canvas, pj: Projection) {
        val requiredSize = if (planningType == PlanningTypeEnum.BAND) 2 else 3
        if (config == null || mGeometryPoints.size < requiredSize || mScreenBoxes.size != 1) return
        val boxPoints = mScreenBoxes[0].points.mapTo(arrayListOf<ILatLng>()) { point -> screenPointToLatlng(point) }
        mRefPoints = ReferenceLineBuilder.getRefPointsByBoundary(boxPoints, config, planningType == PlanningTypeEnum.GRID)
        val path = Path()
        val size = mRefPoints.size
        var i = 0
        while (i + 1 < size) {
            val start = getScreenPoint(pj, mRefPoints[i])
            val end = getScreenPoint(pj, mRefPoints[i + 1])
            path.rewind()
            path.moveTo(start.x.toFloat(), start.y.toFloat())
            path.lineTo(end.x.toFloat(), end.y.toFloat())
            canvas.drawPath(path, mRoutePaint)
            i += 2
        }
        //找到垛中的拐点 把分割线及其左右的弧线单独绘制
        val transferIndex = findTransferPointIndex(mRefPoints)
        // When a waypoint is marked as the transfer point, the segment from it to the next
        // waypoint is drawn as a line, and arcs are drawn for each half separately, so no turn arc
        // crosses the split.
        if (transferIndex > -1 && transferIndex < size - 1) {
            //分割线
            val start = getScreenPoint(pj, mRefPoints[transferIndex])
            val end = getScreenPoint(pj, mRefPoints[transferIndex + 1])
            path.rewind()
            path.moveTo(start.x.toFloat(), start.y.toFloat())
            path.lineTo(end.x.toFloat(), end.y.toFloat())
            canvas.drawPath(path, mRoutePaint)
            //左半部分
            drawArc(canvas, pj, mRefPoints.subList(0, transferIndex + 1), mRoutePaint)
            //右半部分
            drawArc(canvas, pj, mRefPoints.subList(transferIndex + 1, size), mRoutePaint)
        } else drawArc(canvas, pj, mRefPoints, mRoutePaint)
    }

    /**
     * Returns the first index flagged isTransferPoint, or -1.
     */
    private fun findTransferPointIndex(points: List<WayPoint>): Int {
        for (i in points.indices) {
            if (points[i].isTransferPoint) return i
        }
        return -1
    }

    /**
     * For each odd i, draws a half circle whose diameter runs from waypoint i to waypoint i+1; the
     * previous waypoint tells JtsUtils.getStartAngle which side the half circle bulges toward.
     */
    private fun drawArc(canvas: Canvas, pj: Projection, waypoints: List<ILatLng>, paint: Paint) {
        val size = waypoints.size
        var i = 1
        while (i + 1 < size) {
            val preArc = getScreenPoint(pj, waypoints[i - 1])
            val curr = getScreenPoint(pj, waypoints[i])
            val begin = getScreenPoint(pj, waypoints[i + 1])
            canvas.drawArc(getRect(curr, begin), JtsUtils.getStartAngle(preArc, curr, begin), 180f, false, paint)
            i += 2
        }
    }

    /**
     * Square around the circle whose diameter is p1–p2; for example, (0,0) and (6,8) give width
     * 10, centre (3,4) and rect (-2,-1,8,9). The centre uses integer division.
     */
    private fun getRect(p1: Point, p2: Point): RectF {
        val rect: RectF = RectF()
        val recWidth = sqrt((Math.pow((p1.x - p2.x).toDouble(), 2.0)
                + Math.pow((p1.y - p2.y).toDouble(), 2.0))).toFloat()
        val midX = (p1.x + p2.x) / 2
        val midY = (p1.y + p2.y) / 2
        rect.set(midX - recWidth / 2, midY - recWidth / 2, midX + recWidth / 2, midY + recWidth / 2)
        return rect
    }

    /**
     * Returns a new Point on each call because no reuse Point is passed.
     */
    private fun getScreenPoint(pj: Projection, wp: ILatLng): Point {
        return pj.toPixels(GeoPoint(wp.latitude, wp.longitude), null)
    }

    //画长度
    private fun drawSideLength(canvas: Canvas, pj: Projection) {
        // INSPECT labels size−1 edges; other types label size edges, the last one from the final
        // vertex back to vertex 0. Each label is the great-circle distance in whole metres, placed
        // 9 px above the edge's pixel midpoint.
        val size = mGeometryPoints.size
        if (size < 2) {
            return
        }
        val loopIndex = if (planningType == PlanningTypeEnum.INSPECT) size - 1 else size
        for (index in 0..loopIndex - 1) {
            val start = mGeometryPoints[index]
            val end = if (index < size - 1) mGeometryPoints[index + 1] else mGeometryPoints[0]
            val length = SphericalUtil.computeDistanceBetween(start, end)
            val point1 = getScreenPoint(pj, start)
            val point2 = getScreenPoint(pj, end)
            mTextPaint.color = Color.YELLOW
            mTextPaint.textAlign = Paint.Align.CENTER

            val text: String = FloatFormat.f0(length) + "m"
            val textWidth = mTextPaint.measureText(text)
            canvas.drawText(text, ((point1.x + point2.x) / 2 - textWidth / 2).toFloat(),
                    ((point1.y + point2.y) / 2 - 9).toFloat(), mTextPaint)
        }
    }

    /**
     * NORMAL and GRID need more than 2 vertices and other types at least 2, otherwise 0.0 is
     * reported. BAND uses JtsUtils.getBandArea with the rounded width; the rest build a polygon in
     * local planar coordinates, and an invalid polygon or a parse exception sends no callback.
     */
    private fun updateAreaSize() {
        if (planningType == PlanningTypeEnum.NORMAL || planningType == PlanningTypeEnum.GRID) {
            if (mGeometryPoints.size <= 2) {
                mListener?.onSizeChanged(0.0)
                return
            }
        } else {
            if (mGeometryPoints.size < 2) {
                mListener?.onSizeChanged(0.0)
                return
            }
        }
        if (planningType == PlanningTypeEnum.BAND) {
            val size = JtsUtils.getBandArea(mGeometryPoints, mBandWidth.roundToInt())
            mListener?.onSizeChanged(size)
            return
        }
        try {
            val wktReader = WKTReader()
            val polygon = wktReader.read(getPolygon(if (planningType == PlanningTypeEnum.BAND) mBandPoints else mGeometryPoints)) as Polygon
            if (polygon.isValid) {
                val size = polygon.area
                mListener?.onSizeChanged(size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If an anchor was grabbed and the drag left the outline crossing itself, the anchor goes back
     * to its ACTION_DOWN position. Then a dragged midpoint released on a midpoint becomes a
     * vertex, and any pending delete mark is cleared.
     */
    private fun dealSwipe(x: Float, y: Float, projection: Projection) {
        if (mPrePoint != null) {
            if ((isJoin())) {
                movePoint(mSelectedPoint!!, projection, mPrePoint!!.x, mPrePoint!!.y)
                mPrePoint = null
            }
        }
        changeMidPointToVertex(x, y, projection)
        mPointDelete = -1
    }

    /**
     * A grabbed anchor that leaves the outline crossing itself is put back. Otherwise a vertex
     * already marked is deleted if the outline is open or still has area without it; failing that,
     * a grabbed midpoint may be promoted and the vertex index (or -1) is marked. For example, the
     * first long press on vertex 2 shows the icon and the second deletes it.
     */
    private fun sealDeal(x: Float, y: Float, projection: Projection) {
        if (mPrePoint != null && isJoin()) {
            movePoint(mSelectedPoint!!, projection, mPrePoint!!.x, mPrePoint!!.y)
            mPrePoint = null
        } else {
            val index = mGeometryPoints.indexOf(mSelectedPoint)
            var tempPolyGon = arrayListOf<ILatLng>()
            for (i in 0..mGeometryPoints.size - 1) {
                if (i != index) {
                    tempPolyGon.add(mGeometryPoints[i])
                }
            }

            if (index >= 0 && mPointDelete >= 0 && index == mPointDelete && ((!isSeal()) || (isSeal() && !isLine(tempPolyGon)))) {
                deletePoint(index)
            } else {
                changeMidPointToVertex(x, y, projection)
                mPointDelete = index
            }
        }
    }

    /**
     * Counts the point list as degenerate when it has two or fewer points, is invalid, has no area
     * or fails to parse.
     */
    private fun isLine(polyGon: List<ILatLng>): Boolean {
        try {
            if (polyGon.size <= 2) return true
            val wktReader = WKTReader()
            val polygon = wktReader.read(getPolygon(polyGon)) as Polygon
            if (!polygon.isValid) {
                return true
            }
            return polygon.area <= 0
        } catch (e: Exception) {
            return true
        }
    }


    /**
     * Three cases. An empty closed type gets a 140 dp square centred on the tap. An open outline
     * with nothing grabbed gets a new vertex, and its edge midpoint goes to index size−2; for
     * example, the third point puts a midpoint at index 1. Anything else goes to sealDeal.
     */
    private fun dealSingleTap(x: Float, y: Float, projection: Projection) {
        if (isSeal() && mGeometryPoints.size == 0) {
//          手势操作框出矩形
            val r = (ConvertUtils.dp2px(140f) / 2).toFloat()
            initPolygons(Rect((x - r).toInt(), (y - r).toInt(), (x + r).toInt(), (y + r).toInt()), projection)
            mListener?.onPolyGonsInit()
        } else if (!isSeal() && mSelectedPoint == null) {
//            画线
            val newAnchor: IGeoPoint = projection.fromPixels(x.toInt(), y.toInt())
            val newPoint = createLatLngByIGeoPoint(newAnchor)
            mGeometryPoints.add(newPoint)
            if (mGeometryPoints.size >= 2) {
                addMidpoint(mGeometryPoints[mGeometryPoints.size - 2], newPoint,mGeometryPoints.size - 2)
            }
            mPointDelete = -1
        } else {
//            其他的手势处理 移动切换
            sealDeal(x, y, projection)
        }
    }

    private fun createLatLngByIGeoPoint(iGeoPoint: IGeoPoint) = LatLng(iGeoPoint.latitude, iGeoPoint.longitude)

    private fun createIGeoPointByLatLng(latLng: ILatLng) =  GeoPoint(latLng.latitude,  latLng.longitude) as IGeoPoint

    /**
     * Does nothing if vertices already exist. Corners are added top-left, top-right, bottom-right,
     * bottom-left in screen order, and then all four edge midpoints, including the closing one.
     */
    fun initPolygons(rect: Rect, projection: Projection) {
        if (mGeometryPoints.size > 0) {
            return
        }
        mGeometryPoints.add(createLatLngByIGeoPoint(projection.fromPixels(rect.left, rect.top)))
        mGeometryPoints.add(createLatLngByIGeoPoint(projection.fromPixels(rect.right, rect.top)))
        mGeometryPoints.add(createLatLngByIGeoPoint(projection.fromPixels(rect.right, rect.bottom)))
        mGeometryPoints.add(createLatLngByIGeoPoint(projection.fromPixels(rect.left, rect.bottom)))



        val limit: Int = mGeometryPoints.size
        for (i in 0..limit - 1) {
            val start = mGeometryPoints[i]
            val end = mGeometryPoints[(i + 1) % mGeometryPoints.size]
            addMidpoint(start, end, i)
        }
        invalidate()
    }

    /**
     * Removes the vertex at mPointDelete, while i locates its neighbours; callers pass the same
     * index. Closed outlines keep at least three vertices. For example, deleting vertex 0 of 5
     * gives start 4 and end 1; start becomes 3 because removing midpoint 0 shifts the closing
     * midpoint down, and it is replaced with the midpoint of the old vertices 4 and 1.
     */
    private fun deletePoint(i: Int) {
        if (isSeal() && mGeometryPoints.size > 3) {
            val size = i + mGeometryPoints.size
            var start = (size - 1) % mGeometryPoints.size
            var end = (size + 1) % mGeometryPoints.size
            var startPoint = mGeometryPoints[start]
            var endPoint = mGeometryPoints[end]
            if (mPointDelete == 0) {
                start--
            }
            mGeometryPoints.removeAt(mPointDelete)
            mMidpointList.removeAt(mPointDelete)
            mMidpointList.removeAt(start)
            val midPoint = calMidPoint(startPoint, endPoint)
            mMidpointList.add(start, midPoint)
        } else if (!isSeal()) {
            // Open outline: an end vertex has only one adjacent midpoint to remove, and a new
            // midpoint is needed only when both neighbours exist.
            var start = if (mPointDelete > 0) i - 1 else -1
            var end = if (mPointDelete < mGeometryPoints.size - 1) i + 1 else -1
            var startPoint: ILatLng? = null
            var endPoint: ILatLng? = null
            if (end != -1) {
                mMidpointList.removeAt(mPointDelete)
                endPoint = mGeometryPoints[end]
            }
            if (start != -1) {
                mMidpointList.removeAt(start)
                startPoint = mGeometryPoints[start]
            }

            mGeometryPoints.removeAt(mPointDelete)
            if (start != -1 && end != -1) {
                val midPoint = calMidPoint(startPoint!!, endPoint!!)
                mMidpointList.add(start, midPoint)
            }
        }
        mPointDelete = -1
    }

    /**
     * Changes the point object in place. If it is a vertex, both adjacent midpoints are
     * recomputed; adding size before the modulo lets vertex 0 of a closed 4-vertex outline reach
     * midpoint 3 (edge 3→0) and midpoint 0. A midpoint is not in the vertex list, so only its
     * coordinates change.
     */
    private fun movePoint(point: ILatLng, projection: Projection, newX: Int, newY: Int) {
        val newPoint = projection.fromPixels(newX, newY)
        point.longitude = newPoint.longitude
        point.latitude = newPoint.latitude
        val index = mGeometryPoints.indexOf(point)
        if (index >= 0 && isSeal()) {
            var position = index + mGeometryPoints.size
            val startPoint = mGeometryPoints[(position - 1) % mGeometryPoints.size]
            val endPoint = point
            val pre = calMidPoint(startPoint, endPoint)
            mMidpointList[(position - 1) % mMidpointList.size].latitude = pre.latitude
            mMidpointList[(position - 1) % mMidpointList.size].longitude = pre.longitude
            val endPoint1 = mGeometryPoints[(position + 1) % mGeometryPoints.size]

            val midPoint = calMidPoint(point, endPoint1)
            mMidpointList[(position) % mMidpointList.size].latitude = midPoint.latitude
            mMidpointList[(position) % mMidpointList.size].longitude = midPoint.longitude
        } else if (index >= 0 && !isSeal()) {
            if (index != 0) {
                val startPoint = mGeometryPoints[index - 1]
                val endPoint = point
                val pre = calMidPoint(startPoint, endPoint)
                mMidpointList[index - 1].latitude = pre.latitude
                mMidpointList[index - 1].longitude = pre.longitude
            }
            if (index != mGeometryPoints.size - 1) {
                val endPoint1 = mGeometryPoints[index + 1]
                val midPoint = calMidPoint(point, endPoint1)
                mMidpointList[index].latitude = midPoint.latitude
                mMidpointList[index].longitude = midPoint.longitude
            }
        }
    }

    /**
     * Only acts when the grabbed object is a midpoint and the release point hits a midpoint. The
     * hit midpoint becomes vertex midanchor+1, and new midpoints for its two half-edges are
     * inserted. For example, promoting midpoint 1 makes it vertex 2, with new midpoints at 1 and
     * 2; the modulo links a promoted closing midpoint back to vertex 0.
     */
    private fun changeMidPointToVertex(x: Float, y: Float, pj: Projection) {
        val midIndex = mMidpointList.indexOf(mSelectedPoint)
        if (midIndex < 0) {
            return
        }
        val midanchor = checkTouchOnAnchors(x, y, pj, mMidpointList)
        if (midanchor < 0) {
            return
        }
        val point = mMidpointList.removeAt(midanchor)
        mGeometryPoints.add(midanchor + 1, point)

        addMidpoint(mGeometryPoints[midanchor], point, midanchor)
        addMidpoint(point, mGeometryPoints[(midanchor + 2) % mGeometryPoints.size], midanchor + 1)
    }

    /**
     * The index must be the position of the edge starting at point1, to keep mMidpointList aligned
     * with the vertices.
     */
    fun addMidpoint(point1: ILatLng, point2: ILatLng, index: Int) {
        val midPoint = calMidPoint(point1, point2)
        mMidpointList.add(index, midPoint)
    }

    private fun calMidPoint(point1: ILatLng, point2: ILatLng): ILatLng {
        // Plain average of latitude and longitude.
        val realY = (point1.latitude + point2.latitude) / 2
        val realX = (point1.longitude + point2.longitude) / 2
        return LatLng(realY, realX)
    }

    /**
     * 检查点是否在目标点中
     */
    private fun checkTouchOnAnchors(x: Float, y: Float, pj: Projection, pointList: List<ILatLng>): Int {
        // Returns the first point in list order within R_BOUNDER pixels, or -1.
        for (i in 0..pointList.size - 1) {
            val point = getScreenPoint(pj, pointList[i])
            val dis = Math.sqrt(((x - point.x) * (x - point.x) + (y - point.y) * (y - point.y)).toDouble())
            if (dis < R_BOUNDER) {
                return i
            }
        }
        return -1
    }


    /**
     * With no vertices left, the listener gets 0.0.
     */
    fun clear() {
        mGeometryPoints.clear()
        mMidpointList.clear()
        invalidate()
        updateAreaSize()
    }

    fun update() {
        mMap.invalidate()
    }

    /**
     * Removes the last vertex and its midpoints; a sealed outline gets a new closing midpoint.
     */
    fun undo() {
        // Example with a closed outline of 4 vertices: vertex 3 and midpoint 3 are removed, then
        // midpoint 2 is replaced with the midpoint of vertex 2 and vertex 0.
        if (mGeometryPoints.size > 0) {
            mGeometryPoints.removeAt(mGeometryPoints.size - 1)
            if (mMidpointList.size > 0) mMidpointList.removeAt(mMidpointList.size - 1)
            if (isSeal() && mMidpointList.size > 0) {
                mMidpointList.removeAt(mMidpointList.size - 1)
                addMidpoint(mGeometryPoints[mGeometryPoints.size - 1], mGeometryPoints[0], mMidpointList.size)
            }
        }
        onBoundChanged()
        update()
    }

    private fun onBoundChanged() {
    }

    /**
     * Identifier for IDrawingOverlay, empty by default.
     */
    override var id = ""

    /**
     * Visibility is osmdroid's enabled flag for this overlay.
     */
    override var isVisible: Boolean
        get() = isEnabled
        set(visible) {
            isEnabled = visible
        }

    override fun remove() {
    }

    /**
     * Redraws through mMap instead of a MapView.
     */
    override fun invalidate() {
        mMap.invalidate()
    }

    override fun dispose() {
    }

    fun setListener(mListener: Listener) {
        this.mListener = mListener
    }

    /**
     * Returns the live vertex list, so later edits show through it.
     */
    fun getProjectBound(): List<ILatLng> {
        return mGeometryPoints
    }

    /**
     * Builds WKT in planar coordinates anchored at the first point and closes the ring by
     * repeating it; for example, 3 points give "POLYGON ((x0 y0,x1 y1,x2 y2,x0 y0))". Needs at
     * least one point.
     */
    private fun getPolygon(points: List<ILatLng>): String {
         val  sb = StringBuffer("POLYGON ((")
        val  size = points.size
        val projectionA = SimpleProjection(points[0])
        val firstPoint: IPoint = projectionA.GeoPoint2Point(points[0])
        sb.append(firstPoint.x).append(" ").append(firstPoint.y)
        sb.append(",")
        for (i in 1..size - 1) {
            val iGeoPoint: IPoint = projectionA.GeoPoint2Point(points[i])
            sb.append(iGeoPoint.x).append(" ").append(iGeoPoint.y)
            sb.append(",")
        }
        sb.append(firstPoint.x).append(" ").append(firstPoint.y).append("))")

        return sb.toString()
    }

    /**
     * Replaces both lists. For open types the closing edge gets no midpoint, so 3 points give 2
     * midpoints, or 3 when closed. Then the camera zooms to the points with padding 50.
     */
    fun setBoundPoints(points: List<LatLng>) {
        mGeometryPoints.clear()
        mMidpointList.clear()
        mGeometryPoints.addAll(points)
        val limit: Int = mGeometryPoints.size - 1
        for (i in 0..limit) {
            if (isSeal() || i != mGeometryPoints.size - 1) {
                val start = mGeometryPoints[i]
                val end = mGeometryPoints[(i + 1) % mGeometryPoints.size]
                addMidpoint(start, end, i)
            }
        }
        //缩放到当前围栏边界
        mMap.camera.zoomToBounds(points, 50)
        invalidate()
    }

    /**
     * NORMAL and GRID are closed outlines; every other planning type is an open polyline.
     */
    private fun isSeal() = (planningType == PlanningTypeEnum.NORMAL || planningType == PlanningTypeEnum.GRID)


    /**
     * 触摸事件类型
     */
    enum class TouchEventType {
        // SingleTap, LongPress and Swipe are only set just before dispatch on ACTION_UP and are
        // reset to None straight after.
        None,
        SingleTap,
        LongPress,
        Swipe,
        MutilPoint
    }
}
