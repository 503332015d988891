/*
 * Zoom event carrying its source map and a zoom level as Double.
 */
package com.ralranix.agri.map.core.event

import com.ralranix.agri.map.core.IMap

class MapZoomEvent(val eventSource: IMap, val eventZoomLevel: Double) : IMapEvent
