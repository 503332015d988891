/*
 * Routes osmdroid's overlay draw callback to onDelegateDraw, so subclasses implement only the
 * drawing hook.
 */
package com.xa.kit.widget.xrtk.station.overlay

import android.graphics.Canvas

import com.xa.kit.widget.xrtk.station.interfaces.IOverlayDelegate
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay

import org.osmdroid.views.MapView

abstract class DelegateOsmOverlay(val map: IMap) : OsmOverlay(map), IOverlayDelegate {
    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (shadow) return
        canvas?.apply {
            // Uses the map from the constructor, not the MapView argument. A null canvas draws
            // nothing.
            onDelegateDraw(this, map)
        }
    }
}
