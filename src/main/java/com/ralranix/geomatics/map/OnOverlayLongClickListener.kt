/*
 * Callback invoked with the overlay that received a long press.
 */
package com.ralranix.geomatics.map

import com.ralranix.agri.map.core.overlay.IMapOverlay

interface OnOverlayLongClickListener {
    /**
     * 长按覆盖物
     */
    fun onLongClick(overlay: IMapOverlay)
}
