/*
 * Draws a land outline and a designed route together on an osmdroid map by delegating to a
 * LandDrawing and a StandardRouteDrawing. The land property is pushed to the land drawing whenever
 * it is set. setData hands the route and the take-off point to the route drawing, and each draw
 * pass then asks both drawings to paint.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.graphics.Canvas
import android.graphics.Paint

import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.map.interfaces.IRouteDesignerOverlay
import com.ralranix.geomatics.survey.map.utils.LandDrawing
import com.ralranix.geomatics.survey.map.utils.StandardRouteDrawing
import com.dorravia.support.geo.ILatLng

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class RouteDesignerOverlay : OsmdroidBufferedOverlay(), IRouteDesignerOverlay {
    override var land: Land? = null
        set(value) {
            // Forwarding in the setter keeps mLandDrawing in step with the property, including
            // when it is set to null.
            field = value
            mLandDrawing.land = value
        }
    override var id: String = ""

    private val mFillPaint = Paint()
    private val mStrokePaint = Paint()
    private val mWidthRouteLine = 3f

    private val mRouteDrawing = StandardRouteDrawing()
    private val mLandDrawing = LandDrawing()

    override fun setData(takeOffPoint: ILatLng, route: Route) {
        mRouteDrawing.setTakeOffPoint(takeOffPoint.latitude, takeOffPoint.longitude)
        mRouteDrawing.setRoute(route)
        // The take-off point also serves as the home point.
        mRouteDrawing.setHomePoint(takeOffPoint.latitude, takeOffPoint.longitude)
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // Land is drawn first so that the route appears on top of it.
        mLandDrawing.onDraw(canvas,mapView)
        mRouteDrawing.onDraw(canvas, mapView)
    }

    override fun reset() {
        // Only the route is cleared; the land stays until the land property is set again.
        mRouteDrawing.setRoute(null)
    }

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = mWidthRouteLine
        mStrokePaint.isAntiAlias = true
        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true
    }

}
