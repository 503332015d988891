/*
 * Overlay contract for a route on an optional Land. setData takes a take-off point with the Route,
 * and reset is separate.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.route.Route
import com.dorravia.support.geo.ILatLng

interface IRouteDesignerOverlay : IMapOverlay {

    var land: Land?

    fun setData(takeOffPoint: ILatLng, route: Route)

    fun reset()
}
