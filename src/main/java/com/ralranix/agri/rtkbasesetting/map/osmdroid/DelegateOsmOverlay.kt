/*
 * Turns osmdroid's draw call into onDelegateDraw: it skips the shadow pass and any null canvas,
 * and hands subclasses the IMap given to the constructor.
 */
package com.ralranix.agri.rtkbasesetting.map.osmdroid

import android.graphics.Canvas

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.agri.rtkbasesetting.map.core.IOverlayDelegate

import org.osmdroid.views.MapView

abstract class DelegateOsmOverlay(val map: IMap) : OsmOverlay(map), IOverlayDelegate {
    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (shadow) return

        if (canvas != null) {
            onDelegateDraw(canvas, map)
        }
    }
}
