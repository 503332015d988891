/*
 * Builds osmdroid-backed map objects. createMap wraps a Context in an OsmMapImpl, and
 * createOverlay turns a requested overlay interface class into a concrete overlay for that map.
 * The caller passes the interface's Class object and an optional argument. The factory picks the
 * implementation by exact class match, supplies KitUtil.app as the context where one is needed,
 * and returns the result cast to the requested type. Only an OsmMapImpl receives real overlays, so
 * overlays only work on maps made by createMap; any other map gets an inert overlay that does
 * nothing.
 */
package com.ralranix.geomatics.survey.map.osmdroid

import android.content.Context
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.map.interfaces.IBaseStationOverlay
import com.ralranix.geomatics.survey.map.interfaces.ICrossOverlay
import com.ralranix.geomatics.survey.map.interfaces.ILocationOverlay
import com.ralranix.geomatics.survey.map.interfaces.IMapFactory
import com.ralranix.geomatics.survey.map.interfaces.IMultiLandOverlay
import com.ralranix.geomatics.survey.map.interfaces.INoFlyAreaOverlay
import com.ralranix.geomatics.survey.map.interfaces.IRouteDesignerOverlay
import com.ralranix.geomatics.survey.map.interfaces.ITaskRouteOverlay
import com.ralranix.geomatics.survey.map.interfaces.IUavOverlay
import com.ralranix.geomatics.survey.map.overlay.BaseStationOverlay
import com.ralranix.geomatics.survey.map.overlay.CrossOverlay
import com.ralranix.geomatics.survey.map.overlay.IRTKStationOverlay
import com.ralranix.geomatics.survey.map.overlay.MultiLandOverlay
import com.ralranix.geomatics.survey.map.overlay.MyNoFlyAreaOverlay
import com.ralranix.geomatics.survey.map.overlay.RTKStationOverlay
import com.ralranix.geomatics.survey.map.overlay.RouteDesignerOverlay
import com.ralranix.geomatics.survey.map.overlay.TaskRouteOverlay
import com.ralranix.geomatics.survey.map.overlay.location.v2.LocationOverlay
import com.ralranix.geomatics.survey.map.overlay.location.v2.LocationProvider
import com.ralranix.geomatics.survey.map.overlay.location.v2.OrientationProvider
import com.ralranix.geomatics.survey.map.overlay.uav.UavIconData
import com.ralranix.geomatics.survey.map.overlay.uav.UavOverlay
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import org.osmdroid.views.MapView

object OsmdroidMapFactory : IMapFactory {

    override fun createMap(context: Context): IMap {
        return OsmMapImpl(context)
    }

    /**
     * Matching is by Class equality, so clazz must be the interface itself, e.g.
     * IUavOverlay::class.java. Passing a concrete class such as UavOverlay::class.java falls
     * through to the else branch and throws. args is read only by the UAV branch; every other
     * branch ignores it.
     */
    override fun <T : IMapOverlay> createOverlay(map: IMap, clazz: Class<T>, args: Any?): T {
        if (map is OsmMapImpl) {
            val overlay = when (clazz) {
                IUavOverlay::class.java -> {
                    // A UavIconData argument supplies the online and offline icons; anything else,
                    // including null, uses the default mipmap pair.
                    if (args is UavIconData) {
                        UavOverlay(
                            KitUtil.app,
                            args.online,
                            args.offline
                        )
                    } else {
                        UavOverlay(
                            KitUtil.app,
                            R.mipmap.map_ic_uav_1,
                            R.mipmap.map_ic_uav_offline
                        )
                    }
                }
                IRouteDesignerOverlay::class.java -> {
                    RouteDesignerOverlay()
                }
                ITaskRouteOverlay::class.java -> {
                    TaskRouteOverlay(KitUtil.app)
                }
                ILocationOverlay::class.java -> {
                    // Each call creates its own orientation and location providers, so two
                    // location overlays never share providers.
                    val layerLocationProvider = OrientationProvider(KitUtil.app)
                    val locationProvider =
                        LocationProvider(KitUtil.app)
                    LocationOverlay(KitUtil.app, layerLocationProvider, locationProvider)
                }
                ICrossOverlay::class.java -> {
                    CrossOverlay()
                }
                IMultiLandOverlay::class.java -> {
                    MultiLandOverlay()
                }
                INoFlyAreaOverlay::class.java -> {
                    MyNoFlyAreaOverlay(map)
                }
                IRTKStationOverlay::class.java -> {
                    RTKStationOverlay()
                }
                IBaseStationOverlay::class.java -> {
                    // The base station overlay needs the osmdroid MapView itself; the cast throws
                    // ClassCastException if map.view is any other type.
                    BaseStationOverlay(map.view as MapView)
                }

                else -> {
                    throw IllegalArgumentException("class: $clazz no found")
                }
            }
            // The cast is unchecked because of type erasure, so a mismatch between clazz and the
            // built overlay is not caught here but only where the caller first uses the result.
            return overlay as T
        }
        // Non-osmdroid maps get a fresh no-op overlay: id reads as "", isVisible reads as false,
        // setters discard their values, and remove, invalidate and dispose do nothing.
        return object : IMapOverlay {
            override var id: String
                get() {
                    return ""
                }
                set(id) {

                }

            override var isVisible: Boolean
                get() {
                    return false
                }
                set(visible) {

                }

            override fun remove() {

            }

            override fun invalidate() {

            }

            override fun dispose() {

            }
        } as T
    }
}
