/*
 * Draws one Land set through land. onDraw strokes its closed boundary in CustomColor.BOUND and its
 * refLine1 paths in CustomColor.REF_LINE. Both paths are built in the single mTempPath, so the
 * boundary must be drawn before the reference-line path rewinds it. mReusePoint and mGeometryPaint
 * are also shared across calls. canDraw returns false.
 */
package com.ralranix.geomatics.map.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF

import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.RefLine
import com.ralranix.geomatics.utils.LogUtils
import com.dorravia.support.geo.ILatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
 * 地块绘制类：地块边界、参考线
 */
class LandDrawing : MapDrawing() {

    companion object {
        const val LINE_WIDTH = 2f
        const val STROKE_WIDTH = 2;
    }

    private var mTextPaint: Paint? = null
    private val mTempPath = Path()

    //画笔
    private val mGeometryPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTempRect = RectF()

    private val mReusePoint = Point()

    /**
     * When this is null, onDraw logs and draws nothing.
     */
    var land: Land? = null

    override fun onDraw(canvas: Canvas, mapView: MapView) {
        val land = land
        if (land == null) {
            LogUtils.d("mLand is null")
            return
        }
        val projection = mapView.projection as Projection
        //画边界
        val bound = getBoundPath(projection, land.points)
        // Must run before getRefLinesPath, which rewinds the same mTempPath.
        drawBound(canvas,bound)
        //画参考线
        val refLine = getRefLinesPath(projection, land.refLine1)
        drawRefLine(canvas,refLine, CustomColor.REF_LINE)
    }

    override fun canDraw(): Boolean {
        return false
    }

    /**
     * Each line must hold at least one point, because points[0] is read directly. Each line begins
     * its own subpath with moveTo.
     */
    private fun getRefLinesPath(pj: Projection, refLine: List<RefLine>): Path {
        val refLines = refLine
        val tempPath = mTempPath
        tempPath.rewind()
        for (line in refLines) {
            val point = line.points[0]
            val p = pj.toPixels(GeoPoint(point.lat, point.lng), mReusePoint)
            tempPath.moveTo(p.x.toFloat(), p.y.toFloat())
            for (i in 1 until line.points.size) {
                val point1 = line.points[i]
                // Passing p reuses mReusePoint; each projected point is read by lineTo before the
                // next projection overwrites it.
                val p1 = pj.toPixels(GeoPoint(point1.lat, point1.lng), p)
                tempPath.lineTo(p1.x.toFloat(), p1.y.toFloat())
            }
        }
        return tempPath
    }

    private fun drawRefLine(canvas: Canvas, path: Path, color: Int) {
        val painter = mGeometryPaint
        painter.apply {
            style = Paint.Style.STROKE
            strokeWidth = LINE_WIDTH
            this.color = color
        }
        canvas.drawPath(path, painter)
    }

    private fun drawPoint(canvas: Canvas, p: Point, radius: Float, paint: Paint) {
        canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), radius, paint);
    }

    /**
     * bound must be non-empty, because bound[0] is read directly. The path is always closed back
     * to the first point.
     */
    private fun getBoundPath(pj: Projection, bound: List<ILatLng>): Path {
        val path = mTempPath
        val p0 = bound[0]
        val p = pj.toPixels(GeoPoint(p0.latitude, p0.longitude), mReusePoint)
        path.rewind()
        path.moveTo(p.x.toFloat(), p.y.toFloat())
        for (i in 1 until bound.size) {
            val ll = bound[i]
            val p1 = pj.toPixels(GeoPoint(ll.latitude, ll.longitude), mReusePoint)
            path.lineTo(p1.x.toFloat(), p1.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * progress keys index refLine1 first and then refLine2, and only entries whose value is true
     * are drawn. With 3 lines in refLine1 and 2 in refLine2, key 4 maps to refLine2[1], while key
     * 5 or a negative key matches neither and is skipped.
     */
    private fun getDoneRefLinesPath(pj: Projection, land: Land): Path {
        val refLineSize = land.refLine1.size
        val refLine2Size = land.refLine2.size
        val path = mTempPath
        path.rewind()
        for ((key, value) in land.progress) {
            if (value) {
                var line: RefLine? = null
                if (key in 0 until refLineSize) {
                    line = land.refLine1[key]
                } else if (key in refLineSize until (refLineSize + refLine2Size)) {
                    line = land.refLine2[key - refLineSize]
                }
                if (line == null) continue
                val point = line.points[0]
                val p = pj.toPixels(GeoPoint(point.lat, point.lng), mReusePoint)
                path.moveTo(p.x.toFloat(), p.y.toFloat())
                for (i in 1 until line.points.size) {
                    val point1 = line.points[i]
                    val p1 = pj.toPixels(GeoPoint(point1.lat, point1.lng), p)
                    path.lineTo(p1.x.toFloat(), p1.y.toFloat())
                }
            }
        }
        return path
    }

    /**
     * strokeWidth is not set here, so the outline uses whatever width mGeometryPaint last had,
     * which is LINE_WIDTH after any drawRefLine call.
     */
    private fun drawBound(canvas: Canvas, boundPath: Path) {
        val painter = mGeometryPaint
        val pathColor = CustomColor.BOUND
        painter.apply {
            style = Paint.Style.STROKE
            color = pathColor
            canvas.drawPath(boundPath, this)
        }
    }

}
