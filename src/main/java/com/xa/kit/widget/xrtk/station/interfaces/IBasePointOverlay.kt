/*
 * Declares a map overlay that holds a list of named base points, each with a position and a
 * radius.
 */
package com.xa.kit.widget.xrtk.station.interfaces

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

interface IBasePointOverlay : IOverlayDelegate {

    var list: List<BasePoint>

    class BasePoint {
        var position: ILatLng = LatLng()
        var name: String? = null
        var radius: Double = 0.0
    }
}
