/*
 * Overlay delegate holding a list of base points, each with an optional name, a radius defaulting
 * to 0.0 and a position.
 */
package com.ralranix.agri.rtkbasesetting.map.interfaces

import com.ralranix.agri.rtkbasesetting.map.core.IOverlayDelegate
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

interface IBasePointOverlay : IOverlayDelegate {
    var list: List<BasePoint>

    class BasePoint {
        var name: String? = null
        var radius = 0.0
        var position: ILatLng = LatLng()
    }
}
