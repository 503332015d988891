/*
 * Callback given the clicked map overlay, returning a Boolean result.
 */
package com.ralranix.geomatics.survey.map

import com.ralranix.agri.map.core.overlay.IMapOverlay

interface OnOverlayClickListener {

    fun onClick(overlay: IMapOverlay): Boolean
}
