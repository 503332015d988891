/*
 * Switches the map's tiles between a satellite base source and an HD overlay drawn over the map.
 * Each method first removes any tile overlay with the id HD_TILES_OVERLAY, so repeated calls
 * replace that overlay instead of stacking copies. The HD variants wrap either a per-user private
 * source or a local source in a MapTileProviderReduced.
 */
package com.ralranix.agri.map.osmdroid.util

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmTileOverlay
import com.ralranix.agri.map.osmdroid.tilesource.HDLocalTileSource
import com.ralranix.agri.map.osmdroid.tilesource.HDPrivateTileSource
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource

object MapOp {
    fun setTilesOfSatellite(map: IMap) {
        map.overlayManager.getTileOverlay("HD_TILES_OVERLAY")?.apply {
            map.overlayManager.removeTileOverlay(this)
        }

        // Only the base source changes here, and no HD overlay remains afterwards.
        map.setTileSource(SatelliteTileSource())
    }

    fun setTilesOfHD(map: IMap, userGuid: String) {
        val ctx = map.view.context

        map.overlayManager.getTileOverlay("HD_TILES_OVERLAY")?.apply {
            map.overlayManager.removeTileOverlay(this)
        }

        val overlay = OsmTileOverlay(
            map,
            ctx,
            MapTileProviderReduced(
                ctx, HDPrivateTileSource(userGuid)
            )
        ).apply {
            // This id must match the lookup string in all three methods, or later calls could not
            // find and remove this overlay.
            id = "HD_TILES_OVERLAY"
            isVisible = true
        }

        map.overlayManager.addTileOverlay(overlay)
    }

    fun setTilesOfHDLocal(map: IMap) {
        val ctx = map.view.context

        map.overlayManager.getTileOverlay("HD_TILES_OVERLAY")?.apply {
            map.overlayManager.removeTileOverlay(this)
        }

        val overlay = OsmTileOverlay(
            map,
            ctx,
            MapTileProviderReduced(
                ctx, HDLocalTileSource()
            )
        ).apply {
            id = "HD_TILES_OVERLAY"
            isVisible = true
        }

        map.overlayManager.addTileOverlay(overlay)
    }
}
