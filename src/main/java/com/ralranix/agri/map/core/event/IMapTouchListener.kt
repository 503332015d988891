/*
 * Declares one callback, onTouchUp, which receives the map as its argument.
 */
package com.ralranix.agri.map.core.event

import com.ralranix.agri.map.core.IMap

interface IMapTouchListener {

    fun onTouchUp(map: IMap)
}
