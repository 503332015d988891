/*
 * Builds the map and its overlays: createMap returns an osmdroid-backed OsmMapImpl, and
 * createOverlay turns a requested overlay interface into its concrete class. When the given map is
 * not an OsmMapImpl, createOverlay ignores the requested class and returns an overlay with an
 * empty id that is never visible and whose methods do nothing. Otherwise an unknown interface
 * raises IllegalArgumentException.
 */
package com.ralranix.geomatics.map

import android.content.Context

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.geomatics.map.interfaces.ICrossOverlay
import com.ralranix.geomatics.map.interfaces.ILocationOverlay
import com.ralranix.geomatics.map.interfaces.IMapFactory
import com.ralranix.geomatics.map.interfaces.IMultiLandOverlay
import com.ralranix.geomatics.map.interfaces.IMultiLandPreviewOverlay
import com.ralranix.geomatics.map.interfaces.INoFlyAreaOverlay
import com.ralranix.geomatics.map.overlay.CrossOverlay
import com.ralranix.geomatics.map.overlay.MultiLandOverlay
import com.ralranix.geomatics.map.overlay.MultiLandPreviewOverlay
import com.ralranix.geomatics.map.overlay.MyNoFlyAreaOverlay
import com.ralranix.geomatics.map.overlay.location.LocationOverlay
import com.ralranix.geomatics.map.overlay.location.LocationProvider
import com.ralranix.geomatics.map.overlay.location.OrientationProvider
import com.ralranix.geomatics.utils.ToastUtils

object MapFactory: IMapFactory {

    override fun createMap(context: Context): IMap {
       return OsmMapImpl(context)

    }

    override fun <T : IMapOverlay> createOverlay(
        map: IMap,
        clazz: Class<T>,
        args: Any?
    ): T {
        if ((map is OsmMapImpl).not())
        {
            return object :IMapOverlay{
                override var id: String
                    get() {
                        return "";
                    }
                    set(id) {

                    }

                override var isVisible: Boolean
                    get() {
                        return false
                    }
                    set(show) {

                    }

                override fun remove() {

                }

                override fun invalidate() {

                }

                override fun dispose() {

                }

            } as T
        }
        // Matching is by exact interface class, so passing a subtype or a concrete overlay class
        // falls to the else branch and throws.
        return when(clazz) {
            ICrossOverlay::class.java -> CrossOverlay()
            ILocationOverlay::class.java -> {
                // The overlay and both providers share the application context from
                // ToastUtils.getApp().
                LocationOverlay(ToastUtils.getApp(),
                    OrientationProvider(ToastUtils.getApp()),
                LocationProvider(ToastUtils.getApp()))
            }
            IMultiLandOverlay::class.java -> MultiLandOverlay()
            IMultiLandPreviewOverlay::class.java -> MultiLandPreviewOverlay()
            // Only the no-fly overlay is given the map itself.
            INoFlyAreaOverlay::class.java ->  MyNoFlyAreaOverlay(map)
            else -> { throw java.lang.IllegalArgumentException("class: $clazz no found") }
        } as T
    }
}
