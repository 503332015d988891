/*
 * Tile overlay that shows StreetTileSource tiles and adds no drawing of its own.
 */
package com.ralranix.agri.rtkbasesetting.map.osmdroid

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.tilesource.StreetTileSource

class TianDiTuTileOverlay(map: IMap) : DelegateOsmTileOverlay(map, StreetTileSource())
