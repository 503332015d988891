package com.ralranix.agri.map.osmdroid.overlay

import android.content.Context
import org.osmdroid.tileprovider.MapTileProviderBase
import org.osmdroid.views.overlay.TilesOverlay

/**
 * Base of the app's extra tile layers drawn over the map's own tiles (HD imagery, street names):
 * an osmdroid TilesOverlay on its own tile provider.
 */
open class CustomTilesOverlay(mapTileProviderBase: MapTileProviderBase, context: Context) :
    TilesOverlay(mapTileProviderBase, context)
