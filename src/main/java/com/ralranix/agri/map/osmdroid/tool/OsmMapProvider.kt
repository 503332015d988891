/*
 * Adapts an IMap to the drawing helper's MapProvider by answering with screen-pixel positions,
 * zoom and unit conversions. Screen density is read once at construction and falls back to 1 when
 * no context or resources are available.
 */
package com.ralranix.agri.map.osmdroid.tool

import android.graphics.Point
import com.ralranix.agri.map.core.IMap

class OsmMapProvider(map: IMap) : IMapDrawingHelper.MapProvider {

    private val _map = map
    private var density = 1f

    init {
        density = map.view.context?.resources?.displayMetrics?.density ?: 1f
    }

    override fun getMap(): IMap {
        return _map
    }

    override fun getMapCenter(): Point {
        val mapCenterGeo = this.getMap().center
        val mapCenterPoint = this.getMap().projection.toPixels(mapCenterGeo)
        // The projected pixel coordinates are truncated toward zero.
        return Point(
            mapCenterPoint.x.toInt(),
            mapCenterPoint.y.toInt()
        )
    }

    override fun getZoomLevel(): Double {
        return this.getMap().cameraPosition.zoom
    }

    override fun metersToPixels(meters: Float): Float {
        return this.getMap().projection.metersToEquatorPixels(meters)
    }

    override fun dp2px(dp: Float): Float {
        // With density 3.0, 4 dp becomes 12 px.
        return dp * density
    }
}
