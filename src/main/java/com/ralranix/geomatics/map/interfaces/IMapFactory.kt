/*
 * Declares a factory that builds a map from an Android context and creates an overlay of a
 * requested class, possibly null, for it.
 */
package com.ralranix.geomatics.map.interfaces

import android.content.Context
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay

interface  IMapFactory{

    fun  createMap(context: Context):IMap

    fun <T:IMapOverlay> createOverlay(map:IMap, clazz:Class<T>, args:Any?=null):T?

}
