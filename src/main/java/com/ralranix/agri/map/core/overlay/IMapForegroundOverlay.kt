/*
 * Contract for drawing onto a canvas in front of a given IMap.
 */
package com.ralranix.agri.map.core.overlay

import android.graphics.Canvas
import com.ralranix.agri.map.core.IMap

interface IMapForegroundOverlay {
    fun foregroundDraw(canvas: Canvas, map: IMap)
}
