/*
 * Receives scroll and zoom events, and each handler returns a Boolean result.
 */
package com.ralranix.agri.map.core.event

interface IMapListener {

    fun onScroll(event: MapScrollEvent): Boolean

    fun onZoom(event: MapZoomEvent): Boolean
}
