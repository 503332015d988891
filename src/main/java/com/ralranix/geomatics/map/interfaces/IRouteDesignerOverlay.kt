/*
 * Declares a map overlay bound to an optional land, which can be reset or loaded with a take-off
 * point and a route.
 */
package com.ralranix.geomatics.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.route.Route
import com.dorravia.support.geo.ILatLng

interface IRouteDesignerOverlay : IMapOverlay {

    fun getLand(): Land?

    fun setLand(land: Land?)

    fun reset()

    fun setData(takeOffPoint: ILatLng, route: Route)
}
