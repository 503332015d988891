/*
 * Overlay contract for several Land objects. It keeps separate selected and focus lands, a
 * selected-bound colour, a clickable flag, a click listener and lookup of a land at coordinates.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.repository.model.land.Land

interface IMultiLandOverlay : IMapOverlay {

    var lands: List<Land>?

    var isClickable: Boolean

    fun setBoundSelectedColor(boundSelectedColor: Int)

    /**
     * Nullable result, so callers must handle coordinates that match no land.
     */
    fun getLand(tx: Float, ty: Float): Land?

    fun setOnLandsClickListener(listener: OnLandsClickListener?)

    fun getSelectedLand(): Land?

    fun setSelectedLand(land: Land?)

    fun getFocusLand(): Land?

    fun setFocusLand(land: Land?)
}
