/*
 * Declares a map overlay for one base station, described by a position, an optional name and an
 * icon value.
 */
package com.xa.kit.widget.xrtk.station.interfaces

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

interface IBaseStationOverlay : IOverlayDelegate {

    var data: Data

    class Data {
        var position: ILatLng = LatLng()
        var name: String? = null
        var icon: Int = 0
    }
}
