/*
 * Contract for building a map and overlays requested by interface class, each made by a creator
 * registered for that class.
 */
package com.ralranix.agri.rtkbasesetting.map

import android.content.Context

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay

interface IMapOverlayFactory {
    fun createMap(context: Context): IMap
    fun registerCreator(interfaceClass:Class<*>, creator:IOverlayCreator)
    fun <T : IMapOverlay> createOverlay(map: IMap,clazz:Class<T>):T
}
