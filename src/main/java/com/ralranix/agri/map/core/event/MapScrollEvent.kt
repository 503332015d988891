/*
 * Scroll event carrying its source map and integer x and y values.
 */
package com.ralranix.agri.map.core.event

import com.ralranix.agri.map.core.IMap

class MapScrollEvent(
    val eventSource: IMap,
    val eventX: Int,
    val eventY: Int
) : IMapEvent
