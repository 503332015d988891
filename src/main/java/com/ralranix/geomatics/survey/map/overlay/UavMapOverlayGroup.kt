/*
 * Keeps one UAV's map marker and its task-route overlay in step with each incoming Uav snapshot.
 * update(uav) creates and registers the marker the first time it runs, using a tag made from the
 * class simple name plus the serial, and forwards marker clicks to an optional listener. It then
 * picks the marker's target point from the task status and flight-controller data. When a route
 * exists, or a route overlay already exists, update(uav, route) binds or clears that overlay and
 * switches the home and take-off markers. removeAll unregisters both overlays by the same tags,
 * and the visibility flag from setVisible is reapplied on later binds.
 */
package com.ralranix.geomatics.survey.map.overlay

import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.geomatics.map.decorator.RouteTrackOverlayDecorator
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.map.OnOverlayClickListener
import com.ralranix.geomatics.survey.map.OnOverlayLongClickListener
import com.ralranix.geomatics.survey.map.interfaces.ITaskRouteOverlay
import com.ralranix.geomatics.survey.map.interfaces.IUavOverlay
import com.ralranix.geomatics.survey.map.osmdroid.OsmdroidMapFactory
import com.ralranix.geomatics.survey.map.overlay.uav.UavIconData
import com.ralranix.geomatics.survey.model.constant.TaskStatus
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.route.RouteUtil
import timber.log.Timber

/**
 * uav覆盖物组
 *
 */
class UavMapOverlayGroup(private val map: IMap) {
    /**
     * Created lazily by update(uav, route), either as a new overlay or by reusing one already
     * registered under the same tag.
     */
    private var taskRouteOverlay: ITaskRouteOverlay? = null
    var uavMarker: IUavOverlay? = null
    private var uav: Uav? = null

    /**
     * Only the route overlay is changed here; the stored flag is reapplied each time update(uav,
     * route) binds a route.
     */
    fun setVisible(visible: Boolean) {
        mVisible = visible
        taskRouteOverlay?.isVisible = visible
    }

    @Synchronized
    fun removeAll() {
        // Overlays are removed only once update has stored a uav, but the listener is cleared in
        // every case; after this, the next update builds a new marker because uavMarker is null.
        if (uav != null) {
            uavMarker?.let {
                // The tag must match the one used at registration: the simple name joined with the
                // serial.
                map.overlayManager.remove(IUavOverlay::class.java.simpleName + it.uav.sn)
            }
            uavMarker = null
            if (taskRouteOverlay != null) {
                map.overlayManager.remove(ITaskRouteOverlay::class.java.simpleName + uav?.sn)
            }
            taskRouteOverlay = null
        }
        uavListener = null
    }

    private var uavListener: OnUavMarkerListener? = null
    private var mVisible = true

    fun setOnUavMarkerListener(listener: OnUavMarkerListener?) {
        uavListener = listener
    }

    interface OnUavMarkerListener {
        fun onClick(marker: IUavOverlay, map: IMap)
        fun onLongClick(marker: IUavOverlay)
    }

    /**
     * Shares the instance lock with removeAll, so a teardown cannot interleave with an update;
     * update(uav, route) runs under this lock when called from here.
     */
    @Synchronized
    fun update(uav: Uav) {
        this.uav = uav
        // Built only on the first call or after removeAll, so the icon colour comes from that
        // snapshot and later colour changes do not alter it.
        if (uavMarker == null) {
            val color = uav.color
            val resIdOnline = Res.getMapUavResId(color, true)
            val resIdOffline = Res.getMapUavResId(color, false)
            uavMarker = OsmdroidMapFactory.createOverlay(map, IUavOverlay::class.java, UavIconData(resIdOnline, resIdOffline))
            uavMarker?.let { it.uav = uav }
            uavMarker?.let {
                map.overlayManager.add(it, IUavOverlay::class.java.simpleName + uav.sn)
                Timber.d("将uav覆盖物置顶1")
                map.overlayManager.bringToFront(it)
            }
            uavMarker?.setOnOverlayClickListener(object : OnOverlayClickListener {
                override fun onClick(overlay: IMapOverlay): Boolean {
                    // Returning true reports the click as handled even when no listener is set.
                    uavListener?.onClick(overlay as IUavOverlay, map)
                    return true
                }
            })
            uavMarker?.setOnOverlayLongClickListener(object : OnOverlayLongClickListener {
                override fun onLongClick(overlay: IMapOverlay) {
                    uavListener?.onLongClick(overlay as IUavOverlay)
                }
            })
        }
        // Runs on every call so the marker always holds the newest snapshot.
        uavMarker?.let { it.uav = uav }
        val taskData = uav.taskData
        val fCData = uav.fcData
        var route = taskData.route

        // The route is read from the database only when all three ids are positive and no route is
        // cached; it is stored back on taskData so later calls skip the query.
        if (taskData.routeId > 0 && taskData.landId > 0 && taskData.taskId > 0 && route == null) {
            val routeEntity = PrivateDB.getDatabase().routeDao().query(taskData.routeId)
            route = RouteUtil.buildFromJson(routeEntity?.rawData)
            taskData.route = route
        }

        // The home point is used unless either of its coordinates is exactly 0.0, then the
        // take-off point; if that also has a zero coordinate, the target is hidden.
        if (taskData.status == TaskStatus.RTH || fCData.flightMode == 4) {
            var latitude = fCData.homeLatitude
            var longitude = fCData.homeLongitude
            if (latitude == 0.0 || longitude == 0.0) {
                latitude = fCData.takeoffLatitude
                longitude = fCData.takeoffLongitude
            }
            if (latitude != 0.0 && longitude != 0.0) {
                uavMarker?.let { it.setShowTarget(true) }
                uavMarker?.let { it.setTarget(latitude, longitude) }
            } else {
                uavMarker?.let { it.setShowTarget(false) }
            }
        } else if (taskData.status == TaskStatus.RUNNING) {
            if (route == null || route.waypoints.size <= 0) {
                uavMarker?.let { it.setShowTarget(false) }
            } else {
                // The task index is shifted by startPointsNum, so currentPoint 7 with
                // startPointsNum 2 selects waypoint 5; an out-of-range index leaves the previous
                // target unchanged.
                val currentPoint: Int = taskData.currentPoint - route.startPointsNum
                if (currentPoint > -1 && currentPoint < route.waypoints.size) {
                    val wayPoint = route.waypoints[currentPoint]
                    val tlat = wayPoint.latitude
                    val tlon = wayPoint.longitude
                    uavMarker!!.setShowTarget(true)
                    uavMarker!!.setTarget(tlat, tlon)
                }
            }
        } else {
            // Outside RUNNING and RTH, a target is shown only when ptfStatus is 2 and ptfIndex is
            // positive.
            if (fCData.ptfStatus == 2 && fCData.ptfIndex > 0) {
                val tLat = fCData.ptfLat
                val tLon = fCData.ptfLng
                uavMarker?.setShowTarget(true)
                uavMarker?.setTarget(tLat, tLon)
            } else if (fCData.flightStatus == 1) {
                uavMarker?.setShowTarget(false)
            } else {
                uavMarker?.setShowTarget(false)
            }
        }

        // Also runs when the route is null but an overlay exists, so an old route gets cleared.
        if (route != null || taskRouteOverlay != null) {
            update(uav, route)
        }

        // Raises the marker again after the route overlay work so it is drawn above that overlay.
        if (uavMarker != null && taskRouteOverlay != null) {
            Timber.d("将uav覆盖物置顶2")
            map.overlayManager.bringToFront(uavMarker!!)
        }
    }

    fun update(uav: Uav, route: Route?) {
        if (taskRouteOverlay == null) {
            val tag = ITaskRouteOverlay::class.java.simpleName + uav.sn
            Timber.d("TaskRouteOverlay Tag: $tag")
            // An overlay already registered under this tag, for example by another group for the
            // same serial, is adopted instead of being duplicated.
            val overlay = map.overlayManager.getOverlay(tag) as ITaskRouteOverlay?
            if (overlay == null) {
                taskRouteOverlay = OsmdroidMapFactory.createOverlay(map, ITaskRouteOverlay::class.java)
                taskRouteOverlay?.addDecorator(RouteTrackOverlayDecorator())
                map.overlayManager.add(taskRouteOverlay!!, tag)
            } else if (overlay is ITaskRouteOverlay) {
                taskRouteOverlay = overlay
            }
        }

        Timber.d("task status: ${uav.taskData.status}")
        // The route is drawn only while the task is RUNNING or RTH; index 0 holds the
        // RouteTrackOverlayDecorator when this group created the overlay.
        if (route != null && (uav.taskData.status == TaskStatus.RUNNING || uav.taskData.status == TaskStatus.RTH)) {
            taskRouteOverlay?.bind(uav, route)
            taskRouteOverlay?.isVisible = mVisible
            uavMarker?.setShowHome(true)
            uavMarker?.setShowTakeOff(true)

            //任务状态数据
            val decorator = taskRouteOverlay?.getDecorator(0)
            if (decorator != null && decorator is RouteTrackOverlayDecorator) {
                decorator.setRoute(uav.taskData.route)
                decorator.setTaskIndex(uav.taskData.trackIndex)
            }
        } else {
            // Hides the overlay whatever setVisible last set.
            taskRouteOverlay?.bind(null, null)
            taskRouteOverlay?.isVisible = false
            uavMarker?.setShowHome(false)
            uavMarker?.setShowTakeOff(false)
        }
    }


}
