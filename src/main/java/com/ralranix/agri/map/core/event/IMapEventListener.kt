/*
 * Declares one callback, onMapClick, which receives the map as its argument.
 */
package com.ralranix.agri.map.core.event

import com.ralranix.agri.map.core.IMap

interface IMapEventListener {
    fun onMapClick(map: IMap)
}
