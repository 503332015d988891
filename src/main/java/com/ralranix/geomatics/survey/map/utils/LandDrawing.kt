/*
 * Draws one assigned land on an osmdroid map: its closed boundary outline and the polylines of its
 * first reference line set, in fixed colors. onDraw does nothing until land is set; then it
 * projects points to screen pixels and draws the boundary before the reference lines. All path
 * builders rewind and fill one shared Path using one shared Point, so each path must be drawn
 * before the next builder runs. canDraw returns false unconditionally.
 */
package com.ralranix.geomatics.survey.map.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF

import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.RefLine
import com.dorravia.support.geo.ILatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

import timber.log.Timber

class LandDrawing:MapDrawing() {
    var land :Land? = null
    private var mTextPaint:Paint? = null

    /**
     * Each path builder rewinds and returns this same object.
     */
    private val mTempPath = Path()

    private val mGeometryPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTempRect = RectF()
    /**
     * Passed to toPixels as the reuse target, so projecting a vertex allocates no Point.
     */
    private val mReusePoint = Point()

    override fun canDraw(): Boolean {
        return false
    }


    override fun onDraw(canvas: Canvas, mapView: MapView) {
        val land = this.land
        if (land == null) {
            Timber.d("mLand is null")
            return
        }
        val pj = mapView.projection

        val boundPath = getBoundPath(pj, land.points)

        // The boundary must be drawn before getRefLinesPath, because that call rewinds the same
        // path object.
        drawBound(canvas, boundPath)

        val refLinesPath = getRefLinesPath(pj, land.refLine1)
        drawRefLine(canvas, refLinesPath, CustomColor.REF_LINE)
    }

    /**
     * Each RefLine starts its own subpath, and each must have at least one point because points[0]
     * is read unchecked.
     */
    private fun getRefLinesPath(pj: Projection, refLine: List<RefLine>): Path {
        val path = mTempPath
        path.rewind()

        for (refLine in refLine) {

            val refPoint = refLine.points[0]
            val point = mReusePoint

            pj.toPixels(GeoPoint(refPoint.lat, refPoint.lng), point)

            path.moveTo(point.x.toFloat(), point.y.toFloat())

            for (i in 1 until refLine.points.size) {
                val refPoint = refLine.points[i]
                pj.toPixels(GeoPoint(refPoint.lat, refPoint.lng), point)

                path.lineTo(point.x.toFloat(), point.y.toFloat())
            }
        }
        return path
    }

    private fun drawRefLine(canvas: Canvas, path: Path, color: Int) {
        val paint = mGeometryPaint
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = LINE_WIDTH
        paint.color = color
        canvas.drawPath(path, paint)
    }

    private fun drawPoint(canvas: Canvas, point: Point, radius: Float, paint: Paint) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }

    /**
     * Expects at least one point, since bound[0] is read before the loop.
     */
    private fun getBoundPath(pj: Projection, bound: List<ILatLng>): Path {
        val size = bound.size

        val path = mTempPath

        val point = mReusePoint
        val p = pj.toPixels(GeoPoint(bound[0].latitude, bound[0].longitude), point)
        path.rewind()
        path.moveTo(p.x.toFloat(), p.y.toFloat())

        for (i in 1 until size) {
            pj.toPixels(GeoPoint(bound[i].latitude, bound[i].longitude), point)
            path.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * Collects only reference lines whose progress value is true. With 3 lines in refLine1 and 2
     * in refLine2, key "1" gives refLine1[1], key "4" gives refLine2[1], and key "5" is skipped.
     */
    private fun getDoneRefLinesPath(pj: Projection, land: Land): Path {
        val refLines1Size = land.refLine1.size
        val refLines2Size = land.refLine2.size
        val path = mTempPath
        path.rewind()
        val point = mReusePoint

        // Progress keys index refLine1 first, then continue into refLine2
        for ((key, value) in land.progress) {
            if (!value) {
                continue
            }
            val n = key.toInt()
            val refLine: RefLine? = if (n in 0 until refLines1Size) {
                land.refLine1[n]
            } else if (refLines1Size <= n && refLines1Size + refLines2Size > n) {
                land.refLine2[n - refLines1Size]
            } else {
                null
            }

            refLine?.let {

                val start = it.points[0]

                pj.toPixels(GeoPoint(start.lat, start.lng), point)
                path.moveTo(point.x.toFloat(), point.y.toFloat())

                for (i in 1 until it.points.size) {
                    pj.toPixels(GeoPoint(it.points[i].lat, it.points[i].lng), point)
                    path.lineTo(point.x.toFloat(), point.y.toFloat())
                }
            }

        }

        return path
    }

    /**
     * Stroke width is not set here, so the outline keeps whatever width the shared paint last
     * held.
     */
    private fun drawBound(canvas: Canvas, boundPath: Path) {
        val paint = mGeometryPaint
        paint.style = Paint.Style.STROKE
        paint.color = CustomColor.BOUND

        canvas.drawPath(boundPath, paint)
    }


    companion object {
        const val LINE_WIDTH = 2F
        const val STROKE_WIDTH = 2
    }
}
