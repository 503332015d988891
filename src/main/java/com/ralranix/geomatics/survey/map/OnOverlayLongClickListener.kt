/*
 * Long-press callback given the overlay; unlike clicks, it returns nothing.
 */
package com.ralranix.geomatics.survey.map

import com.ralranix.agri.map.core.overlay.IMapOverlay

interface OnOverlayLongClickListener {

    fun onLongClick(overlay: IMapOverlay)
}
