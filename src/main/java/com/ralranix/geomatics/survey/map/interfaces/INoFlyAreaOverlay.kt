/*
 * Overlay contract receiving a list of NoFlyArea values.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.nofly.model.NoFlyArea

interface INoFlyAreaOverlay : IMapOverlay {

    fun setNoFlyAreas(areas: List<NoFlyArea>)
}
