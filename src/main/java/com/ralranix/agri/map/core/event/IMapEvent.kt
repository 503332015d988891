/*
 * Empty marker type implemented by MapScrollEvent and MapZoomEvent.
 */
package com.ralranix.agri.map.core.event

interface IMapEvent {
}
