/*
 * Adds a drawing hook, given the canvas and the map, on top of the map overlay contract.
 */
package com.xa.kit.widget.xrtk.station.interfaces

import android.graphics.Canvas

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay

interface IOverlayDelegate : IMapOverlay {

    fun onDelegateDraw(canvas: Canvas, iMap: IMap)
}
