/*
 * Tile layer that takes part in the map's overlay API and redraws the map view whenever its tile
 * provider reports a finished tile request. Visibility maps onto osmdroid's enabled flag. Removal
 * goes through the overlay manager's tile-specific call.
 */
package com.ralranix.agri.map.osmdroid.overlay

import android.content.Context
import android.os.Handler
import android.os.Message

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay

import org.osmdroid.tileprovider.MapTileProviderBase

class OsmTileOverlay(
    private val map: IMap,
    context: Context,
    mapTileProviderBase: MapTileProviderBase
) : CustomTilesOverlay(mapTileProviderBase, context), IMapOverlay {

    @Suppress("DEPRECATION")
    class SimpleMapInvalidationHandler(val callback: () -> Unit) : Handler() {
        override fun handleMessage(msg: Message) {
            // 0: tile request completed
            if (msg.what == 0) {
                callback.invoke()
            }
        }
    }

    override var id: String = ""

    override var isVisible: Boolean
        get() = isEnabled
        set(value) {
            isEnabled = value
        }

    init {
        // Registered once per instance at construction; other message codes from the provider are
        // ignored by the handler.
        mapTileProviderBase.tileRequestCompleteHandlers.add(SimpleMapInvalidationHandler {
            map.view.invalidate()
        })
    }

    override fun invalidate() {
        map.invalidate()
    }

    override fun remove() {
        map.overlayManager.removeTileOverlay(this)
    }

    override fun dispose() {
    }

}
