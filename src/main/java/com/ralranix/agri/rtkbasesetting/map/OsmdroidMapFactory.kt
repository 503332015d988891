/*
 * Builds osmdroid-backed maps and overlays. A HashMap keyed by overlay interface class holds one
 * creator per interface, the three built-in creators are registered in init, and createOverlay
 * looks up the requested interface and calls its creator with the given map.
 */
package com.ralranix.agri.rtkbasesetting.map

import android.content.Context

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.rtkbasesetting.map.interfaces.IBasePointOverlay
import com.ralranix.agri.rtkbasesetting.map.interfaces.IBaseStationOverlay
import com.ralranix.agri.rtkbasesetting.map.interfaces.IMyLocationOverlay
import com.ralranix.agri.rtkbasesetting.map.osmdroid.BaseStationOverlay
import com.ralranix.agri.rtkbasesetting.map.osmdroid.BasePointOverlay
import com.ralranix.agri.rtkbasesetting.map.osmdroid.MyLocationOverlay

class OsmdroidMapFactory:IMapOverlayFactory {
    /**
     * Lookup is by exact Class key, so asking for an implementation class or a subinterface finds
     * nothing.
     */
    val hashMap = HashMap<Class<*>,IOverlayCreator>()
    init {
        // Each creator builds a new overlay on every call, bound to the map passed in.
        registerCreator(IBaseStationOverlay::class.java,object :IOverlayCreator{
            override fun createOverlay(map: IMap): IMapOverlay {
                return BaseStationOverlay(map)
            }
        })
        registerCreator(IBasePointOverlay::class.java,object :IOverlayCreator{
            override fun createOverlay(map: IMap): IMapOverlay {
                return BasePointOverlay(map)
            }
        })
        registerCreator(IMyLocationOverlay::class.java,object :IOverlayCreator{
            override fun createOverlay(map: IMap): IMapOverlay {
                return MyLocationOverlay(map)
            }
        })
    }

    override fun createMap(context: Context): IMap {
        return OsmMapImpl(context)
    }

    override fun registerCreator(interfaceClass: Class<*>, creator: IOverlayCreator) {
        // A second registration for the same interface replaces the earlier creator.
        hashMap[interfaceClass]=creator
    }

    override fun <T : IMapOverlay> createOverlay(map: IMap, clazz: Class<T>):T{
        // Unregistered interfaces fail loudly here rather than returning null.
        val creator=hashMap[clazz] ?: throw RuntimeException("overlay ${clazz.simpleName} is not found")
        // The cast to T is unchecked at runtime because of erasure, so a creator whose product
        // does not implement the key interface is only caught where the caller uses the result as
        // T.
        return creator.createOverlay(map) as T
    }


}
