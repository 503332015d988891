/*
 * Factory that builds an IMap for a Context and overlays of a requested class on a map.
 */
package com.ralranix.geomatics.survey.map.interfaces

import android.content.Context
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay

interface IMapFactory {

    fun createMap(context: Context): IMap

    /**
     * Returns the requested type T, so callers need no cast; args defaults to null.
     */
    fun <T : IMapOverlay> createOverlay(map: IMap, clazz: Class<T>, args: Any? = null): T
}
