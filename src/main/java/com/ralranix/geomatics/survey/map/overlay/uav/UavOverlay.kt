/*
 * Draws one UAV on an osmdroid map: its icon rotated to the heading, a name label with distance
 * from home, an index number, a fix-mode label and a battery bar, plus optional home, take-off and
 * target markers. Each draw call first copies the bound uav's current state into this overlay's
 * fields through loadUavInfo, then rebuilds the screen-edge segments and the centre-to-UAV segment
 * that foregroundDraw later uses to mark a UAV that has left the screen. Touch handling tests taps
 * against an enlarged icon box and passes hits to the click and long-click listeners. The Paint
 * and Point objects are shared and reused across the draw methods, so each step sets the style,
 * colour and size it needs before drawing. The lateinit uav must be assigned before the first
 * draw.
 */
package com.ralranix.geomatics.survey.map.overlay.uav

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.LineSegment
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.map.OnOverlayClickListener
import com.ralranix.geomatics.survey.map.OnOverlayLongClickListener
import com.ralranix.geomatics.survey.map.interfaces.IUavOverlay
import com.ralranix.geomatics.survey.map.overlay.OsmdroidOverlay
import com.ralranix.geomatics.survey.map.utils.CustomColor
import com.ralranix.geomatics.survey.map.utils.DrawUtil
import com.ralranix.geomatics.survey.map.utils.RouteDrawUtil
import com.ralranix.geomatics.survey.model.uav.FCData
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.geo.util.SphericalUtil

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

import kotlin.math.abs

/**
 * onlineResId and offlineResId supply the two UAV icons that loadUavInfo switches between on each
 * frame. Every drawable lookup in init is asserted non-null, so a lookup that returns null fails
 * construction.
 */
class UavOverlay(context: Context, onlineResId: Int, offlineResId: Int) : OsmdroidOverlay(),
    IUavOverlay {

    /**
     * Gates the off-screen edge marker drawn by foregroundDraw.
     */
    var isOuterMark: Boolean = true

    /**
     * Read on every draw and during distance formatting; because it is lateinit, reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    override lateinit var uav: Uav

    /**
     * Starts as the offline drawable and is replaced on each frame according to uav.isOnline();
     * the null checks in draw, drawIcon and hitTest depend on it.
     */
    private var icon: Drawable? = null
    private val drawableOnline: Drawable
    private val drawableOffline: Drawable
    private val drawableTarget: Drawable
    private val drawableError: Drawable
    private val xSenseDrawable: Drawable

    private var name: String? = null
    private var index: Int = 0

    private val tempScreenRect: Rect = Rect()
    /**
     * Mutated in place by setPosition, so the same GeoPoint instance is projected again on every
     * frame.
     */
    private val position: GeoPoint = GeoPoint(0.0, 0.0)
    private var exceptionGeoPoint: GeoPoint = GeoPoint(0.0, 0.0)

    private val takeOffGeo: GeoPoint = GeoPoint(0.0, 0.0)
    private val targetGeo: GeoPoint = GeoPoint(0.0, 0.0)
    private val homeGeo: GeoPoint = GeoPoint(0.0, 0.0)

    /**
     * Heading in degrees taken from fcData.heading; drawIcon subtracts it from the icon rotation.
     */
    private var mBearing: Float = 0f
    private val textPaint: TextPaint = TextPaint()
    private val strokePaint: Paint = Paint()
    private val progressPaint:Paint = Paint()

    private var isInitScreenRect = false

    private val exceptionPoint: Point = Point()
    private val takeOffPoint: Point = Point()
    private val tempPoint: Point = Point()
    private val homePoint: Point = Point()

    private val centerPoint: Point = Point()
    private val uavPoint: Point = Point()

    /**
     * Index order is left (bottom to top), top (left to right), right (top to bottom), bottom
     * (right to left); drawOuterMark tests the edges in this order.
     */
    private val screenEdges:Array<LineSegment?> = arrayOfNulls(4)

    private var targetLineColor: Int = Color.WHITE
    /**
     * Stays null until the first draw, which keeps foregroundDraw from drawing an edge marker
     * before any screen geometry exists.
     */
    private var centerToUavLine: LineSegment? = null
    private val path: Path = Path()
    /**
     * Screen pixel of position. It is filled in draw, drawIcon and hitTest, and the text and
     * battery methods read it, so they must run after it has been projected.
     */
    private val positionPixels:Point = Point()

    /**
     * When true the icon rotation ignores the map orientation and depends on the heading alone.
     */
    private var mFlat = true

    private var isShowExceptionPoint: Boolean = false
    private var isShowTakeOff: Boolean = false
    private var isShowTarget: Boolean = false
    private var isShowHome: Boolean = false

    private var animator: ValueAnimator? = null

    init {
        drawableOnline = ContextCompat.getDrawable(context, onlineResId)!!
        drawableOffline = ContextCompat.getDrawable(context, offlineResId)!!
        drawableTarget = ContextCompat.getDrawable(context, R.mipmap.ic_map_target)!!
        drawableError = ContextCompat.getDrawable(context, R.mipmap.ic_map_error)!!
        xSenseDrawable = context.resources.getDrawable(R.mipmap.map_ic_xsense_radar)

        textPaint.isAntiAlias = true
        textPaint.textSize = 24f
        textPaint.color = targetLineColor

        strokePaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = Color.GREEN

        progressPaint.isAntiAlias = true
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = 10f
        progressPaint.color = Color.GREEN


        icon = drawableOffline
    }

    /**
     * loadUavInfo runs first so that every later step sees the same snapshot of the uav. Layers
     * are painted in call order, so the icon, the labels and the battery bar end up on top of the
     * target line and the home and take-off markers.
     */
    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        if (icon == null) return
        val zoom = mapView.zoomLevel
        loadUavInfo(uav)
        initScreenRect(mapView, pj)
        //绘制uav图标
        pj.toPixels(position, positionPixels)
        //根据地图缩放比例绘制对应图层
        if (isShowTarget && zoom > 17) {
            // The target line appears only when the zoom level is above 17, and the break point
            // only above 15, which keeps the map uncluttered when zoomed out.
            drawTargetLine(canvas, mapView, pj)
        }
        if (isShowExceptionPoint && zoom > 15) {
            drawBreakPoint(canvas, mapView, pj)
        }
        if (isShowTakeOff) {
            drawTakeOff(pj, canvas)
        }
        if (isShowHome) {
            drawHome(pj, canvas)
        }
        drawIcon(canvas, mapView, pj)
        //uav名称
        drawName(mapView, canvas, name)

        drawIndex(mapView,canvas,index)

        drawRtk(mapView, canvas)

        drawBattery(canvas)

    }

    override fun foregroundDraw(c: Canvas, map: IMap) {
        if (map.view is MapView) {
            val mapView = map.view as MapView
            val pj = mapView.projection
            // Skips the marker when either coordinate is within 1e-7 of zero, so a 0,0 fix with no
            // real position draws nothing.
            if (centerToUavLine != null && isOuterMark && abs(position.latitude) > 0.0000001 && abs(
                    position.longitude
                ) > 0.0000001
            ) {
                drawOuterMark(pj, mapView, c)
            }
        }
    }


    /**
     * The bounds are centred on the origin before drawAt translates and rotates the icon. For
     * example, a 64×48 icon gets bounds (-32,-24,32,24). With mFlat true and a bearing of 90, the
     * rotation passed is -90.
     */
    private fun drawIcon(canvas: Canvas, mapView:MapView ,pj: Projection){
        if (icon == null) {
            return
        }
        pj.toPixels(position, positionPixels)
        val width = icon!!.intrinsicWidth
        val height = icon!!.intrinsicHeight
        val rect = Rect(0, 0, width, height)
        rect.offset(-(width * 0.5f).toInt(), -(height * 0.5f).toInt())
        icon!!.bounds = rect
        val fromRotation = (if (mFlat) 0f else mapView.mapOrientation) - mBearing
        Overlay.drawAt(canvas, icon, positionPixels.x, positionPixels.y, false, fromRotation)
    }

    /**
     * Draws a 48×4 px bar 55 px below the icon centre: a translucent black track first, then a
     * fill scaled by batteryData.soc. batteryData is asserted non-null.
     */
    private fun drawBattery(canvas: Canvas){
        if (TextUtils.isEmpty(name)) {
            return
        }
        val width = 48f
        val rect = RectF()
        rect.left = positionPixels.x-width/2
        rect.right = rect.left+width
        rect.top = positionPixels.y+55f
        rect.bottom = rect.top + 4f

        strokePaint.style = Paint.Style.FILL
        strokePaint.color = 0x80000000.toInt()
        canvas.drawRect(rect,strokePaint)

        // Worked example: soc 75 gives a fill 36 px wide and green; soc 25 gives 12 px and red.
        rect.right = rect.left + width * uav.batteryData!!.soc/100

        // Colour bands: above 60 is green, above 30 is yellow, and everything else is red.
        if(uav.batteryData!!.soc>60){
            strokePaint.color = Color.GREEN
        } else if(uav.batteryData!!.soc>30){
            strokePaint.color = Color.YELLOW
        } else {
            strokePaint.color = Color.RED
        }
        canvas.drawRect(rect,strokePaint)
        canvas.restore()
    }

    /**
     * The text is the fix-mode label, with rtkDiffAge appended in parentheses when fixMode is 5 or
     * higher. It is drawn twice at the same spot 78 px below the icon, first as a black stroked
     * outline and then as a white fill, so it stays readable on any map background.
     */
    private fun drawRtk(mapView: MapView, canvas: Canvas) {
        if (TextUtils.isEmpty(name)) {
            return
        }

        textPaint.textSize = 16f
        val data = uav.fcData
        val der = if (data.fixMode >= 5) "(${data.rtkDiffAge})" else ""
        val text = "${Res.getFixModeString(data.fixMode)}$der"
        val orientation = mapView.mapOrientation//拿到地图角度
        // The bearing terms cancel, so the label is counter-rotated by the map orientation alone
        // and stays upright on screen.
        val textRotation = orientation - mBearing + mBearing//文字角度
        val textLength = textPaint.measureText(text)

        canvas.save()
        canvas.rotate(-textRotation, positionPixels.x.toFloat(), positionPixels.y.toFloat())
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.color = Color.BLACK
        textPaint.strokeWidth = 2f
        canvas.drawText(
            text,
            positionPixels.x.toFloat() - textLength / 2,
            positionPixels.y + 78f,
            textPaint
        )
        textPaint.style = Paint.Style.FILL
        textPaint.color = Color.WHITE
        canvas.drawText(
            text,
            positionPixels.x - textLength / 2,
            positionPixels.y + 78f,
            textPaint
        )

    }

    /**
     * Moves the endpoints of the existing centerToUavLine to the current pixels of the map centre
     * and the UAV. When the UAV is on screen, the segment never reaches an edge and no
     * intersection is found. When it is off screen, the first edge the segment crosses gives both
     * the marker position and the label alignment.
     */
    private fun drawOuterMark(pj: Projection, mapView: MapView, canvas: Canvas) {
        val center = pj.toPixels(mapView.mapCenter, centerPoint)
        val uavLoc = pj.toPixels(position, uavPoint)
        var coord: Coordinate?
        centerToUavLine?.p0?.x = center.x.toDouble()
        centerToUavLine?.p0?.y = center.y.toDouble()
        centerToUavLine?.p1?.x = uavLoc.x.toDouble()
        centerToUavLine?.p1?.y = uavLoc.y.toDouble()
        // 点是否在地图外（uav 超出地图可见区域）
        var textAlign: Int = 0

        // A crossing exactly at a corner matches the earlier edge in this left, top, right, bottom
        // order.
        coord = screenEdges[0]?.intersection(centerToUavLine)
        if (coord != null) {
            textAlign = Gravity.START
        } else {
            coord = screenEdges[1]?.intersection(centerToUavLine)
            if (coord != null) {
                textAlign = Gravity.TOP
            } else {
                coord = screenEdges[2]?.intersection(centerToUavLine)
                if (coord != null) {
                    textAlign = Gravity.END
                } else {
                    coord = screenEdges[3]?.intersection(centerToUavLine)
                    if (coord != null) {
                        textAlign = Gravity.BOTTOM
                    }
                }
            }
        }

        if (coord != null) {
            // A translucent black disc with a radius of CROSS_BOUNDARY_WIDTH (30 px) marks where
            // the segment leaves the screen.
            strokePaint.style = Paint.Style.FILL
            strokePaint.color = 0x80000000.toInt()
            canvas.drawCircle(coord.x.toFloat(), coord.y.toFloat(), CROSS_BOUNDARY_WIDTH.toFloat(), strokePaint)
            name?.let {
                val textLength = textPaint.measureText(it)
                var textX = (coord.x - textLength / 2).toFloat()
                var textY = coord.y.toFloat()
                // The label is pushed inward from the edge. TOP puts the baseline one text size
                // below the crossing, BOTTOM raises it by half a text size, START makes the text
                // begin at the crossing, and END makes it end there. For example, at a top
                // crossing at y=0 with size 16, the baseline falls at 16.
                when (textAlign) {
                    Gravity.TOP -> {
                        textX = (coord.x - textLength / 2).toFloat()
                        textY = (coord.y + textPaint.textSize).toFloat()
                    }
                    Gravity.BOTTOM -> {
                        textX = (coord.x - textLength / 2).toFloat()
                        textY = (coord.y - textPaint.textSize / 2).toFloat()
                    }
                    Gravity.START -> {
                        textX = coord.x.toFloat()
                        textY = (coord.y + textPaint.textSize / 2).toFloat()
                    }
                    Gravity.END -> {
                        textX = (coord.x - textLength).toFloat()
                        textY = (coord.y + textPaint.textSize / 2).toFloat()
                    }
                }
                canvas.drawText(it, textX, textY, textPaint)
            }
        }
    }

    /**
     * Builds "name(distance)", for example "A1(350m)", and draws it 50 px below the icon as a
     * black outline followed by a white fill, rotated against the map orientation around the icon
     * centre.
     */
    private fun drawName(mapView: MapView, canvas: Canvas, name: String?) {
        if (TextUtils.isEmpty(name)) {
            return
        }

        // getDistanceString also writes the recomputed distance back into fcData.homeDistance.
        val distance = getDistanceString(uav.fcData)
        val spaceText = "$name"+"($distance"
        val text = "$spaceText)"
        val orientation = mapView.mapOrientation//拿到地图角度
        val textRotation = orientation - mBearing + mBearing//文字角度
        val textLength = textPaint.measureText(this.name)


        textPaint.textSize = 16f
        canvas.save()
        canvas.rotate(-textRotation, positionPixels.x.toFloat(), positionPixels.y.toFloat())
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.color = Color.BLACK
        textPaint.strokeWidth = 2f
        canvas.drawText(text, positionPixels.x.toFloat() - textLength / 2, positionPixels.y + 50f, textPaint)
        textPaint.style = Paint.Style.FILL
        textPaint.color = Color.WHITE
        canvas.drawText(text, positionPixels.x - textLength / 2, positionPixels.y + 50f, textPaint)

        canvas.restore()
    }



    /**
     * Draws the index 68 px below the icon and shifts it left by a further 74/2 + 16 = 53 px from
     * centre, using the same outline-then-fill technique as the other labels.
     */
    private fun drawIndex(mapView:MapView, canvas:Canvas, index:Int){
        val orientation = mapView.mapOrientation//拿到地图角度
        val textRotation = orientation - mBearing + mBearing//文字角度
        val textLength = textPaint.measureText(index.toString())

        textPaint.textSize = 32f
        canvas.save()
        canvas.rotate(-textRotation, positionPixels.x.toFloat(), positionPixels.y.toFloat())
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.color = Color.BLACK
        textPaint.strokeWidth = 2f
        canvas.drawText(index.toString(), positionPixels.x.toFloat() - textLength / 2-74f/2-16, positionPixels.y + 68f, textPaint)
        textPaint.style = Paint.Style.FILL
        textPaint.color = Color.WHITE
        canvas.drawText(index.toString(), positionPixels.x - textLength / 2- 74f/2 -16, positionPixels.y + 68f, textPaint)
        canvas.restore()
    }


    /**
     * A white dot with radius RADIUS (8 px) at the take-off point, with its label drawn below the
     * dot's lower edge.
     */
    private fun drawTakeOff(pj: Projection, canvas: Canvas) {
        strokePaint.style = Paint.Style.FILL//本身的颜色
        strokePaint.color = CustomColor.WHITE
        pj.toPixels(takeOffGeo, takeOffPoint)
        canvas.drawCircle(takeOffPoint.x.toFloat(), takeOffPoint.y.toFloat(), RADIUS, strokePaint)
        DrawUtil.drawBottomText(canvas, takeOffPoint.x + 0f, takeOffPoint.y + RADIUS, TEXT_TAKEOFF, CustomColor.WHITE, 16)
    }

    /**
     * The label sits 22 px below the home point, and the shared home drawable is centred on the
     * point; a null drawable is skipped.
     */
    private fun drawHome(pj: Projection, canvas: Canvas) {
        strokePaint.style = Paint.Style.FILL//本身的颜色
        strokePaint.color = CustomColor.WHITE
        pj.toPixels(homeGeo, homePoint)
        DrawUtil.drawBottomText(canvas, homePoint.x + 0f, homePoint.y + 22f, TEXT_GOHOME, CustomColor.WHITE, 16)

        val homeDrawable = RouteDrawUtil.DRAWABLE_MAP_HOMEPOINT
        homeDrawable?.setBounds(
                homePoint.x - homeDrawable.intrinsicWidth / 2,
                homePoint.y - homeDrawable.intrinsicHeight / 2,
                homePoint.x + homeDrawable.intrinsicWidth / 2,
                homePoint.y + homeDrawable.intrinsicHeight / 2
        )
        homeDrawable?.draw(canvas)
    }


    /**
     * Rebuilt on every frame because panning, zooming or resizing changes both the screen rect and
     * the projected pixels. Each call allocates four new edge segments and a new centre line.
     */
    private fun initScreenRect(mapView: MapView, pj: Projection) {
        mapView.getScreenRect(tempScreenRect)
        // 缓存屏幕边缘的线端
        screenEdges[0] = LineSegment(Coordinate(tempScreenRect.left.toDouble(), tempScreenRect.bottom.toDouble()), Coordinate(tempScreenRect.left.toDouble(), tempScreenRect.top.toDouble()))
        screenEdges[1] = LineSegment(Coordinate(tempScreenRect.left.toDouble(), tempScreenRect.top.toDouble()), Coordinate(tempScreenRect.right.toDouble(), tempScreenRect.top.toDouble()))
        screenEdges[2] = LineSegment(Coordinate(tempScreenRect.right.toDouble(), tempScreenRect.top.toDouble()), Coordinate(tempScreenRect.right.toDouble(), tempScreenRect.bottom.toDouble()))
        screenEdges[3] = LineSegment(Coordinate(tempScreenRect.right.toDouble(), tempScreenRect.bottom.toDouble()), Coordinate(tempScreenRect.left.toDouble(), tempScreenRect.bottom.toDouble()))

        //中心点到Uav的线段
        val center = pj.toPixels(mapView.mapCenter, centerPoint)
        val uavLoc = pj.toPixels(position, uavPoint)
        centerToUavLine = LineSegment(Coordinate(center.x.toDouble(), center.y.toDouble()), Coordinate(uavLoc.x.toDouble(), uavLoc.y.toDouble()))
        isInitScreenRect = true
    }

    /**
     * pathEffect is cleared so that a dash effect left on the shared strokePaint does not carry
     * over. An anchor of (0.5, 1) puts the bottom centre of the target icon on the target point.
     */
    private fun drawTargetLine(canvas: Canvas, mapView: MapView, pj: Projection) {
        strokePaint.strokeWidth = LINE_STROKE_WIDTH
        strokePaint.pathEffect = null
        strokePaint.color = targetLineColor
        val targetPoint = pj.toPixels(targetGeo, tempPoint)

        canvas.drawLine(targetPoint.x.toFloat(), targetPoint.y.toFloat(), positionPixels.x.toFloat(), positionPixels.y.toFloat(), strokePaint)
        val orientation = mapView.mapOrientation//拿到地图角度
        DrawUtil.drawDrawableWithAnchor(canvas, drawableTarget, targetPoint.x.toFloat(), targetPoint.y.toFloat(), 0.5f, 1f, orientation)
    }

    /**
     * Projects exceptionGeoPoint and draws the error icon with its bottom centre on that point.
     */
    private fun drawBreakPoint(canvas: Canvas, mapView: MapView, pj: Projection) {
        strokePaint.strokeWidth = CROSS_STROKE_WIDTH
        strokePaint.color = COLOR_RECOVERY_POINT
        //绘制恢复点
        pj.toPixels(exceptionGeoPoint, exceptionPoint)
        val orientation = mapView.mapOrientation//拿到地图角度
        DrawUtil.drawDrawableWithAnchor(canvas, drawableError, exceptionPoint.x.toFloat(), exceptionPoint.y.toFloat(), 0.5f, 1f, orientation)
    }

    /**
     * Null or empty input draws nothing. The first point starts the path and each later point adds
     * a straight segment. The dash pattern is 8 px on and 4 px off, and the shared tempPoint is
     * reused for each projection.
     */
    private fun drawPlanPath(canvas: Canvas, pj: Projection, outlines: List<LatLngAlt>?) {
        if (outlines == null) return
        if (outlines.isEmpty()) return
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = 2f
        strokePaint.color = Color.WHITE
        strokePaint.pathEffect = DashPathEffect(floatArrayOf(8f, 4f, 8f, 4f), 1f)
        path.rewind()
        var isFirstPoint = true
        for (ll in outlines) {
            val ptEnd = pj.toPixels(GeoPoint(ll.latitude, ll.longitude), tempPoint)
            if (isFirstPoint) {
                isFirstPoint = false
                path.moveTo(ptEnd.x.toFloat(), ptEnd.y.toFloat())
            } else {
                path.lineTo(ptEnd.x.toFloat(), ptEnd.y.toFloat())
            }
        }
        canvas.drawPath(path, strokePaint)
    }

    /**
     * Copies the name, index, online icon, position, heading, home point and take-off point from
     * the uav into this overlay's own fields, which the draw steps then read.
     */
    private fun loadUavInfo(uav: Uav) {
        setName(uav.name)
        index = uav.index
        icon = if (uav.isOnline()) {
            drawableOnline
        } else {
            drawableOffline
        }
        setPosition(uav.fcData.latitude, uav.fcData.longitude)
        setHeading(uav.fcData.heading)
        homeGeo.latitude = uav.fcData.homeLatitude
        homeGeo.longitude = uav.fcData.homeLongitude

        takeOffGeo.latitude = uav.fcData.takeoffLatitude
        takeOffGeo.longitude = uav.fcData.takeoffLongitude
        isShowExceptionPoint = false
    }

    private fun setName(name:String?){
        this.name = name
    }

    private fun setPosition(lat: Double, lng: Double) {
        position.latitude = lat
        position.longitude = lng
    }

    private fun setHeading(heading: Double) {
        mBearing = heading.toFloat()
    }

    override fun setShowHome(show: Boolean) {
        isShowHome = show
    }

    override fun setShowTakeOff(show: Boolean) {
        isShowTakeOff = show
    }

    override fun setTarget(lat: Double, lng: Double) {
        targetGeo.latitude = lat
        targetGeo.longitude = lng
    }

    fun setTargetLineColor(color: Int) {
        targetLineColor = color
    }

    override fun setShowTarget(show: Boolean) {
        isShowTarget = show
    }

    /**
     * Draws the two diagonals of a 30 px square centred on position, each reaching 15 px from the
     * centre in x and y.
     */
    private fun drawCross(canvas: Canvas, position: Point, paint: Paint) {
        val l = position.x - CROSS_BOUNDARY_WIDTH / 2
        val r = position.x + CROSS_BOUNDARY_WIDTH / 2
        val t = position.y - CROSS_BOUNDARY_WIDTH / 2
        val b = position.y + CROSS_BOUNDARY_WIDTH / 2
        canvas.drawLine(l.toFloat(), t.toFloat(), r.toFloat(), b.toFloat(), paint)
        canvas.drawLine(r.toFloat(), t.toFloat(), l.toFloat(), b.toFloat(), paint)
    }

    private var overlayClickListener: OnOverlayClickListener? = null
    /**
     * A hit returns whatever the listener returns. With no listener set it returns false, so the
     * tap can still reach other overlays.
     */
    override fun onSingleTapConfirmed(e: MotionEvent?, mapView: MapView?): Boolean {
        return if (hitTest(e, mapView)) {
            this@UavOverlay.overlayClickListener?.onClick(this) ?: false
        }else{
            false
        }
    }

    private var overlayLongClickListener: OnOverlayLongClickListener? = null
    override fun onLongPress(event: MotionEvent?, mapView: MapView?): Boolean {
        // Long press consumes the event on any hit and tells the long-click listener.
        val hit = hitTest(event, mapView)
        if (hit) {
            overlayLongClickListener?.onLongClick(this)
        }
        return hit
    }

    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        when(event?.action){

        }
        return super.onTouchEvent(event, mapView)
    }

    /**
     * Temporarily widens the icon bounds by 50 px on every side, converts the touch into
     * coordinates relative to the icon centre, tests containment, and then restores the original
     * bounds.
     */
    private fun hitTest(event: MotionEvent?, mapView: MapView?): Boolean {
        event ?: return false
        mapView ?: return false
        if (icon == null) return false
        val oldRect = icon!!.copyBounds()
        icon!!.bounds = Rect(oldRect.left-50,oldRect.top-50,oldRect.right+50,oldRect.bottom+50)
        val pj = mapView.projection ?: return false
        pj.toPixels(position, positionPixels)

        val box = mapView.getIntrinsicScreenRect(null)

        // The view-relative touch is shifted by the screen rect origin and then made relative to
        // the icon pixel. For example, a 64×64 icon widens to (-82..82), so a touch 60 px right of
        // the icon centre still counts as a hit.
        val clickX = -positionPixels.x + box.left + event.x.toInt()
        val clickY = -positionPixels.y + box.top + event.y.toInt()
        val hit = icon!!.bounds.contains(clickX, clickY)

        icon!!.bounds = oldRect

        return hit
    }



    /**
     * Computes the spherical distance from home to the current fix and stores it in
     * fc.homeDistance. A home coordinate of exactly 0 on either axis, or a distance outside [0,
     * 50000) metres, is stored as 0.
     */
    private fun getDistanceString(fc: FCData): String {
        // 获取距离信息
        // 数据校验
        fc.homeDistance = if (fc.homeLatitude != 0.0 && fc.homeLongitude != 0.0) {
            val distance: Double = SphericalUtil.computeDistanceBetween(
                LatLng(fc.homeLatitude, fc.homeLongitude),
                LatLng(fc.latitude, fc.longitude)
            )
            if (distance < 50000 && distance >= 0) distance else 0.0
        } else {
            0.0
        }
        // 获取距离文本字符串
        var distanceText = if (fc.homeDistance < 50000 && fc.homeDistance >= 0) {
            // Distances of 1000 m or more are shown in km, so 1234 m passes 1.234 to
            // FloatFormat.f1; shorter distances are shown in whole metres through FloatFormat.f0.
            if (fc.homeDistance >= 1000) {
                FloatFormat.f1(fc.homeDistance / 1000) + "km"
            } else {
                FloatFormat.f0(fc.homeDistance) + "m"
            }
        } else {
            "N/A"
        }
        return distanceText
    }

    override fun setOnOverlayClickListener(listener: OnOverlayClickListener) {
        this.overlayClickListener = listener
    }

    override fun setOnOverlayLongClickListener(listener: OnOverlayLongClickListener) {
        this.overlayLongClickListener = listener
    }

    /**
     * TEXT_GOHOME and TEXT_TAKEOFF are resolved through Res once, when the companion object is
     * first initialised.
     */
    companion object {

        const val RADIUS = 8f

        private const val COLOR_RECOVERY_POINT = -0x10000// 断点恢复点颜色 红色

        val TEXT_GOHOME = Res.getString(R.string.map_home)
        val TEXT_TAKEOFF = Res.getString(R.string.map_takeoff)

        // 十字叉宽度
        private const val CROSS_BOUNDARY_WIDTH = 30

        // 线条粗细
        private const val LINE_STROKE_WIDTH = 2f
        /**
         * Stroke width that drawBreakPoint sets on strokePaint before drawing the recovery point.
         */
        private const val CROSS_STROKE_WIDTH = 4f

    }
}
