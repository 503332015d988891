/*
 * Draws no-fly areas on an osmdroid map: setAreas copies NoFlyArea models into Item objects, or
 * setItems takes Items directly, and draw renders the current list on each map redraw. Polygons
 * with three or more points are filled as paths; other polygon or circle entries are drawn as
 * circles around lat/lng with a radius in metres, filled for ordinary areas and outlined for
 * white-listed ones. Above zoom level 12 each item also gets an icon with a "NO-FLY <id>" label
 * under it. One Path and two Paint objects are reconfigured before each shape instead of being
 * allocated per frame.
 */
package com.ralranix.nofly

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.drawable.Drawable
import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.nofly.model.NoFlyArea
import com.dorravia.support.geo.ILatLng
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
 * OSMDroid 禁飞区叠加
 */
open class NewNoFlyAreaOverlay(
    mapObject: IMap
) : OsmOverlay(mapObject) {

    /**
     * Guards the one-time read of screen density in draw; until then density stays 1, so dp2px
     * returns its input unchanged.
     */
    private var inited = false
    private var density = 1F

    // TODO public
    private val noflyAreaColor = 0x20FF0000
    private val whiteAreaColor = 0x60FFFFFF

    /**
     * Shared by every polygon and rewound before each one.
     */
    private val tempPath = Path()

    // TODO 移动工具类
    private val paint = Paint()
    private val textPaint = Paint()

    /**
     * Replaced as a whole by setAreas or setItems; draw uses whichever list was set last.
     */
    private var mAreas: List<Item> = emptyList()

    private val prefix = "NO-FLY"

    // TODO 适配 AppCompat
    private val iconDrawable: Drawable = mapObject.view.resources.getDrawable(R.drawable.ic_nofly_stop)

    init {
        paint.isAntiAlias = true
        textPaint.isAntiAlias = true
    }

    override fun draw(c: Canvas?, osmv: MapView?, shadow: Boolean) {
        // A hidden overlay, a null canvas or view, or an empty area list each end the draw before
        // any projection work.
        if (!isVisible) return

        c ?: return
        osmv ?: return

        if (mAreas.isEmpty()) return

        if (!inited) {
            density = osmv.context.resources.displayMetrics.density
            inited = true
        }
        val pj = osmv.projection

        // 1. AreaData
        mAreas.forEach { area ->
            if (area.type == NoFlyArea.TYPE_POLYGON && area.points.size > 2) {
                //绘制多边形
                drawPolygonNoFlyArea(c, pj, area)
            } else if (area.type == NoFlyArea.TYPE_POLYGON || area.type == NoFlyArea.TYPE_CIRCLE) {
                // TODO 取消多边形坐标有效性控制
                if (area.lat == 0.0 || area.lng == 0.0) return@forEach
                //绘制圆形
                drawCircleNoFlyArea(c, pj, area)
            }
        }

        // 2. LabelData
        val zoomLevel = pj.zoomLevel
        // Labels appear only when zoomed in past level 12; each is anchored at the item's lat/lng,
        // polygon items included.
        if (zoomLevel > 12) {
            mAreas.forEach { x ->
                pj.toPixels(GeoPoint(x.lat, x.lng), null).run {
                    drawText(c, this, "$prefix ${x.id}")
                }
            }
        }
    }

    /**
     * Multiplies by the cached density, e.g. 14 dp at density 3 gives 42 px.
     */
    private fun dp2px(dpValue: Float): Float {
        return dpValue * density
    }

    /**
     * 绘制多边形禁飞区
     */
    private fun drawPolygonNoFlyArea(c: Canvas, pj: Projection, area: Item) {
        // Clears the previous polygon's contour so shapes do not accumulate in the shared path.
        tempPath.rewind()
        area.points.forEachIndexed { index, latLng ->
            val pixels = pj.toPixels(GeoPoint(latLng.latitude, latLng.longitude), null)
            // The first vertex starts the contour, later ones add edges, and close() joins the
            // last vertex back to the first.
            if (index == 0) {
                tempPath.moveTo(pixels.x.toFloat(), pixels.y.toFloat())
            } else {
                tempPath.lineTo(pixels.x.toFloat(), pixels.y.toFloat())
            }
        }
        tempPath.close()
        paint.run {
            style = Paint.Style.FILL
            color = noflyAreaColor
            c.drawPath(tempPath, paint)
        }
    }

    /**
     * 更新禁飞区坐标点位
     */
    fun setAreas(areas: List<NoFlyArea>) {

        // Creates new Items on every call; points are copied only when non-null, otherwise the
        // Item keeps its empty list, so a polygon-type item without points falls through to the
        // circle branch in draw.
        mAreas = areas.map { area ->
            Item().also {
                it.id = area.id
                it.type = area.type
                it.lat = area.lat
                it.lng = area.lng
                it.radius = area.radius
                area.points?.let { area -> it.points = area }
                it.isWhite = area.isWhite
            }
        }
    }

    /**
     * 更新禁飞区坐标点位
     */
    fun setItems(items: List<Item>) {
        mAreas = items
    }

    /**
     * 绘制圆形禁飞区
     *
     * @param c             画布
     * @param pj            地图投影
     * @param area          禁飞区参数
     */
    private fun drawCircleNoFlyArea(c: Canvas, pj: Projection, area: Item) {

        //禁飞区圆心和半径所对应的屏幕像素
        val centerPoint = pj.toPixels(GeoPoint(area.lat, area.lng), null)
        // Converts the radius in metres at the current zoom, so circles scale as the map zooms.
        val radius = pj.metersToPixels(area.radius.toFloat())

        // White-listed circles get a 2 px outline instead of a fill.
        if (area.isWhite) {
            //如果是白名单,则使用空心圆
            paint.run {
                style = Paint.Style.STROKE
                strokeWidth = 2f
                color = whiteAreaColor
                c.drawCircle(centerPoint.x.toFloat(), centerPoint.y.toFloat(), radius, paint)
            }
        } else {

            paint.run {
                style = Paint.Style.FILL
                color = noflyAreaColor
                c.drawCircle(centerPoint.x.toFloat(), centerPoint.y.toFloat(), radius, paint)
            }
        }
    }

    private fun drawText(c: Canvas, p: Point, text: String) {
        val metr = textPaint.fontMetricsInt
        val textWidth = textPaint.measureText(text)
        val textHeight = (metr.bottom - metr.top).toFloat()
        val iconWidth = iconDrawable.intrinsicWidth
        val iconHeight = iconDrawable.intrinsicHeight
        val offset = dp2px(2f) // 偏移

        // The icon is centred horizontally on the point and raised by half the 2 dp offset; the
        // text baseline sits below the icon's bottom plus the offset plus a quarter of the text
        // height. With a 48 px icon, density 2 (offset 4) and y 500, top is 500 - 24 - 2 = 474 and
        // the baseline is 474 + 48 + 4 + textHeight / 4.
        val left = p.x - iconWidth / 2 // icon
        val top = p.y - iconHeight / 2 - offset / 2 // icon

        val y = top + iconHeight + offset + textHeight / 4 // textY
        val x = p.x - textWidth / 2 // textX

        textPaint.textSize = dp2px(14f) // TODO Get Text Size
        // draw text shadow
        textPaint.color = MapObjectRes.color.TEXT_SHADOW
        textPaint.style = Paint.Style.FILL_AND_STROKE
        textPaint.strokeWidth = dp2px(1f)
        textPaint.textAlign = Paint.Align.LEFT
        c.drawText(text, x, y, textPaint)
        // draw text info
        textPaint.color = MapObjectRes.color.TEXT
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.LEFT
        c.drawText(text, x, y, textPaint)

        iconDrawable.setBounds(left, top.toInt(), left + iconWidth, (top + iconHeight).toInt())
        iconDrawable.draw(c)
    }

    class Item {

        var id: Long = 0
        var type: Int = 0
        var lat: Double = 0.0
        var lng: Double = 0.0
        var radius: Double = 0.0
        // TODO move to base
        @Transient var isWhite: Boolean = false
        @Transient var points: List<ILatLng> = emptyList()
    }
}
