/*
 * Tile overlay base whose onDelegateDraw is empty, so everything it shows on screen comes from
 * TilesOverlay's own tile drawing.
 */
package com.ralranix.agri.rtkbasesetting.map.osmdroid

import android.graphics.Canvas

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.tile.IMapTileSource
import com.ralranix.agri.rtkbasesetting.map.core.IOverlayDelegate

abstract class DelegateOsmTileOverlay(map: IMap, source: IMapTileSource) :
    SuperTileOverlay(map, source), IOverlayDelegate {
    override fun onDelegateDraw(canvas: Canvas, iMap: IMap) {}
}
