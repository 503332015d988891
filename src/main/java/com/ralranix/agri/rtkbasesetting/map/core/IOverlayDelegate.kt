/*
 * Overlay that also exposes a draw callback taking the canvas and the map it draws on.
 */
package com.ralranix.agri.rtkbasesetting.map.core

import android.graphics.Canvas

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay

interface IOverlayDelegate:IMapOverlay {
    public fun onDelegateDraw(canvas: Canvas, map: IMap)
}
