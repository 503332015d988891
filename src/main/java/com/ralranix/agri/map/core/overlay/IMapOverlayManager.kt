package com.ralranix.agri.map.core.overlay

import com.ralranix.agri.map.core.IDispose

/**
 * The list keeps overlays in rendering order, the last one drawn on top.
 */
interface IMapOverlayManager : MutableList<IMapOverlay>, IDispose {
    /**
     * bring the overlay to front
     */
    fun bringToFront(mapOverlay: IMapOverlay)

    /**
     * send the overlay to back
     */
    fun bringToBack(mapOverlay: IMapOverlay)

    fun add(mapOverlay: IMapOverlay, tag: String)

    /**
     * get overlays in rendering order
     */
    fun overlays(): List<IMapOverlay>

    /**
     * get overlays with a reversed order
     */
    fun reversedOverlays(): List<IMapOverlay>

    /**
     * Casts to the caller's type parameter, so the wrong T fails at the point of use.
     */
    fun <T : IMapOverlay> getOverlay(tag: String): T?

    fun remove(tag: String)
    fun removeAll()
    /**
     * Tile overlays are managed separately from the main overlay list.
     */
    fun addTileOverlay(mapOverlay: IMapOverlay)
    fun removeTileOverlay(mapOverlay: IMapOverlay)
    fun getTileOverlay(tag: String): IMapOverlay?
}
