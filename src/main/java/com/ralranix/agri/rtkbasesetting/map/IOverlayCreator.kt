/*
 * Builds one overlay for a given map; factories store these per interface.
 */
package com.ralranix.agri.rtkbasesetting.map

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay

interface IOverlayCreator {
    fun createOverlay(map: IMap):IMapOverlay
}
