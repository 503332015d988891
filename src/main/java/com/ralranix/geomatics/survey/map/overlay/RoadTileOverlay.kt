/*
 * Wraps osmdroid's TilesOverlay so that a road tile layer can be shown or hidden through the
 * visibility property of IRoadTileOverlay.
 */
package com.ralranix.geomatics.survey.map.overlay

import android.content.Context
import android.graphics.Canvas

import com.ralranix.geomatics.survey.map.interfaces.IRoadTileOverlay

import org.osmdroid.tileprovider.MapTileProviderBase
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.TilesOverlay

class RoadTileOverlay(aTileProvider: MapTileProviderBase, aContext: Context) : TilesOverlay(aTileProvider, aContext), IRoadTileOverlay {
    override var id: String = "IRoadTileOverlay"

    override var isVisible: Boolean
        get() {
            return isEnabled
        }
        set(visible) {
            isEnabled = visible
        }

    override fun invalidate() {

    }

    override fun remove() {

    }

    override fun dispose() {

    }

    override fun draw(c: Canvas, osmv: MapView, shadow: Boolean) {
        // Visibility maps to the enabled flag. When it is false nothing is drawn; otherwise
        // TilesOverlay renders tiles from the given provider.
        if (!isVisible) return
        super.draw(c, osmv, shadow)
    }
}
