package com.ralranix.geomatics.map

import com.ralranix.agri.map.core.overlay.IMapOverlay

/**
 * Listener for a tap on a map overlay.
 */
interface OnOverlayClickListener {
    /**
     * 点击覆盖物
     * @return false 未消费事件， true 消费事件
     */
    fun onClick(overlay: IMapOverlay): Boolean
}
