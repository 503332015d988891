package com.ralranix.geomatics.survey.map.overlay

import android.content.Context
import android.graphics.Canvas

import com.ralranix.geomatics.survey.map.interfaces.IRoadTileOverlay

import org.osmdroid.tileprovider.MapTileProviderBase
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.TilesOverlay

class RoadTileOverlay(aTileProvider: MapTileProviderBase, aContext: Context) : TilesOverlay(aTileProvider, aContext), IRoadTileOverlay {
    /**
     * Default id is used until setId replaces it.
     */
    private var id: String = "IRoadTileOverlay"

    override fun setId(id: String) {
        this.id = id
    }

    override fun getId(): String {
        return id
    }

    override fun isVisible(): Boolean {
        return isEnabled
    }

    override fun setVisible(visible: Boolean) {
        isEnabled = visible
    }

    override fun invalidate() {

    }

    override fun remove() {

    }

    override fun dispose() {

    }

    /**
     * Skipping the draw when disabled avoids loading or painting tiles for a hidden layer.
     */
    override fun draw(c: Canvas, osmv: MapView, shadow: Boolean) {
        if (!isVisible) return
        super.draw(c, osmv, shadow)
    }
}
