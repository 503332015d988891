/*
 * Declares a map overlay that is handed a list of NDVITile values.
 */
package com.ralranix.geomatics.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.map.bean.NDVITile

interface INDVIOverlay:IMapOverlay{

    fun  setNDVITiles(tilesList:List<NDVITile>)


}
