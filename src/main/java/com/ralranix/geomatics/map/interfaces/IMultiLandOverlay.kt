/*
 * Declares a map overlay holding a list of lands with screen-coordinate hit testing, one selected
 * land, one focus land, a selected-outline colour, a clickable switch and a listener for land
 * clicks.
 */
package com.ralranix.geomatics.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.repository.model.land.Land

interface IMultiLandOverlay:IMapOverlay {

    fun setOnLandsClickListener(listener:OnLandsClickListener?)

    fun getLand(x: Float, y: Float): Land?

    fun setBoundSelectedColor(boundSelectedColor: Int)
    fun getSelectedLand(): Land?
    fun setSelectedLand(selectedLand: Land?)
    var isClickable:Boolean

    fun getLands(): List<Land?>
    fun setLands(lands: List<Land>?)

    var focusLand:Land?
}
