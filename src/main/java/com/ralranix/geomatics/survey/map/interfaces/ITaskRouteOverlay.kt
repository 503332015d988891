/*
 * Overlay contract binding a nullable Uav and Route. Points are added one at a time, and there is
 * a colour for the unfinished part and decorators held by index.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.map.decorator.OverlayDecorator
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.model.uav.Uav
import com.dorravia.support.geo.LatLng

interface ITaskRouteOverlay : IMapOverlay {

    fun bind(uav: Uav?, route: Route?)

    fun addPoint(latLng: LatLng)

    fun clear()

    var unfinishedColor: Int

    fun addDecorator(adapter: OverlayDecorator)

    /**
     * Nullable, so callers must handle an index with no decorator.
     */
    fun getDecorator(index: Int): OverlayDecorator?
}
