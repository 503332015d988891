/*
 * Overlay contract for previewing lands. Selection is given as indexes into the list passed to
 * setLands, and preview can be switched.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.repository.model.land.Land

interface IMultiLandPreviewOverlay : IMapOverlay {

    fun setLands(lands: List<Land>)

    fun setSelectedIndexes(indexes: List<Int>)

    fun setPreviewEnabled(previewEnable: Boolean)

    fun setOnLandsClickListener(listener: OnLandsClickListener)
}
