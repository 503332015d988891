/*
 * Declares the contract a map implementation exposes: its Android View, an IMapProjection between
 * coordinates and pixels, an overlay manager, an IMapCamera, and the current zoom, center and
 * CameraPosition. It also covers registering click, scroll/zoom and touch listeners and requesting
 * redraws. Because it extends IDispose, whoever holds a map ends its life through dispose().
 */
package com.ralranix.agri.map.core

import android.graphics.Rect
import android.view.View
import com.ralranix.agri.map.core.event.IMapEventListener
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.IMapTouchListener
import com.ralranix.agri.map.core.model.CameraPosition
import com.ralranix.agri.map.core.overlay.IMapOverlayManager
import com.ralranix.agri.map.core.tile.IMapTileSource
import com.dorravia.support.geo.ILatLng

interface IMap : IDispose {

    fun setEnable(enable: Boolean)

    val view: View

    val projection: IMapProjection

    val overlayManager: IMapOverlayManager

    fun addMapEventListener(mapEventListener: IMapEventListener)

    fun removeMapEventListener(mapEventListener: IMapEventListener)

    fun addMapListener(mapListener: IMapListener)

    fun removeMapListener(mapListener: IMapListener)

    fun setMapEventEnable(enable: Boolean)

    val cameraPosition: CameraPosition

    /**
     * Takes one nullable listener rather than an add/remove pair like the listeners above.
     */
    fun setMapTouchListener(listener: IMapTouchListener?)

    val camera: IMapCamera

    val zoom: Double

    val center: ILatLng

    fun postInvalidate()

    fun invalidate()

    fun invalidateForeground()

    /**
     * The nullable reuse parameter lets a caller pass an existing Rect, while the returned Rect is
     * non-null either way.
     */
    fun getScreenRect(reuse: Rect?): Rect

    fun setTileSource(mapTileSource: IMapTileSource)
}
