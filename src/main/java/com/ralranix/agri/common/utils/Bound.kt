package com.ralranix.agri.common.utils

import com.dorravia.support.geo.LatLng

/**
 * Holds the polygon vertices in list order; empty by default.
 */
class Bound {
    var points: List<LatLng> = ArrayList()
}
