/*
 * Wraps osmdroid's TilesOverlay so its tile drawing can be switched through the app's overlay
 * interface. isVisible reads and writes osmdroid's enabled flag, and draw skips the superclass
 * while hidden. The lifecycle methods do nothing, and the id has a fixed default.
 */
package com.ralranix.geomatics.map.overlay

import android.content.Context
import android.graphics.Canvas
import com.ralranix.geomatics.map.interfaces.IRoadTileOverlay
import org.osmdroid.tileprovider.MapTileProviderBase
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.TilesOverlay

class RoadTileOverlay(aTileProvider: MapTileProviderBase?, aContext: Context?) : TilesOverlay(aTileProvider, aContext),
    IRoadTileOverlay {

    override var id: String = "IRoadTileOverlay"

    override var isVisible: Boolean
        get() = isEnabled
        set(value) { super.setEnabled(value) }

    override fun draw(c: Canvas?, osmv: MapView?, shadow: Boolean) {
        if (!isVisible) {
            return
        }

        super.draw(c, osmv, shadow)
    }

    override fun invalidate() {

    }

    override fun dispose() {

    }

    override fun remove() {

    }
}
