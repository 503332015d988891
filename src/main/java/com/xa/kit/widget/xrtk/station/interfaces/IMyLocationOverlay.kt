/*
 * Declares a map overlay that follows a single location position.
 */
package com.xa.kit.widget.xrtk.station.interfaces

import com.dorravia.support.geo.ILatLng

interface IMyLocationOverlay : IOverlayDelegate {

    var position: ILatLng
}
