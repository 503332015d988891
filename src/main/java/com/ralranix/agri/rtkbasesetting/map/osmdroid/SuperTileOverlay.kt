/*
 * Wraps osmdroid's TilesOverlay as an IMapOverlay. The tile provider is built from the given
 * source, which must also implement ITileSource or the cast throws. Visibility, invalidation and
 * removal are passed on to osmdroid and the owning map.
 */
package com.ralranix.agri.rtkbasesetting.map.osmdroid

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.core.tile.IMapTileSource

import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.views.overlay.TilesOverlay

open class SuperTileOverlay(val map: IMap, source: IMapTileSource) :
    TilesOverlay(MapTileProviderBasic(map.view.context, source as ITileSource), map.view.context),
    IMapOverlay {
    /**
     * Empty until an id is assigned.
     */
    override var id: String = ""

    /**
     * Reads and writes the TilesOverlay enabled flag, so a hidden overlay stays in the map's
     * overlay list.
     */
    override var isVisible: Boolean
        get() = isEnabled
        set(visible) {
            setEnabled(visible)
        }

    override fun invalidate() {
        map.invalidate()
    }

    override fun remove() {
        map.overlayManager.remove(this)
    }

    override fun dispose() {

    }
}
