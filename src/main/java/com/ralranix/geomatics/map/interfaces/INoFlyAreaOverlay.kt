/*
 * Declares a map overlay that is handed a list of NoFlyArea values.
 */
package com.ralranix.geomatics.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.nofly.model.NoFlyArea

interface INoFlyAreaOverlay : IMapOverlay {
    fun  setNoFlyAreas(areaList:List<NoFlyArea>)

}
