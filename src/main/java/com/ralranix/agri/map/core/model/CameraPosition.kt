/*
 * Mutable camera state in which tilt, zoom and bearing start at 0.0 and target starts as a default
 * LatLng.
 */
package com.ralranix.agri.map.core.model

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class CameraPosition {
    var tilt = 0.0
    var zoom = 0.0
    var bearing = 0.0
    var target: ILatLng = LatLng()
}
