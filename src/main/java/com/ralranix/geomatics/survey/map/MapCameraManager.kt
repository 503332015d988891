/*
 * Moves the map camera to a POI either once or continuously, and tells one listener when the mode
 * changes. moveTo and track both look the POI up in locateMap by its id, so the first object
 * stored for an id is reused. moveTo centres the camera once. track sets TYPE_TRACK, then updates
 * centre and bearing on every UIUpdateEvent from Bus. freedom drops the target, and destroy must
 * be called to unregister from Bus.
 */
package com.ralranix.geomatics.survey.map

import android.text.TextUtils
import com.ralranix.agri.map.core.IMap
import com.ralranix.geomatics.survey.model.interfaces.POI
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import org.greenrobot.eventbus.Subscribe

/**
 * 地图镜头关注管理器
 * 管理地图镜头关注两种模式: 自由移动, 目标追随
 * @see moveTo 自由移动
 * @see track 目标追踪
 */
class MapCameraManager(private val map: IMap) {

    /**
     * Mode values held in type and passed to onChanged.
     */
    companion object {
        const val TYPE_NONE = 0
        const val TYPE_MOVED = 1
        const val TYPE_TRACK = 2
    }

    interface OnCameraChangedListener {
        fun onChanged(type: Int)
    }

    /**
     * Keyed by POI id and filled on the first track or moveTo of an id. A later call with the same
     * id gets the stored object, not the new argument.
     */
    private val locateMap = HashMap<String, POI>()

    var type = TYPE_NONE
        private set

    val bearing: Double = 0.0

    val currentPOI: POI?
        get() = current

    private var current: POI? = null

    private var onCameraChangedListener: OnCameraChangedListener? = null

    /**
     * Needed so onUIUpdateEvent receives events. It stays registered until destroy runs.
     */
    init {
        Bus.register(this)
    }

    fun destroy() {
        Bus.unregister(this)
        locateMap.clear()
        current = null
        onCameraChangedListener = null
    }

    /**
     * Each UI update reapplies the tracked POI, but dispatchTrackPOI ignores it unless a target
     * exists and type is TYPE_TRACK.
     */
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        dispatchTrackPOI(current)
    }

    /**
     * Applies an outside bearing only when the current target supports bearing. With no target,
     * the call is ignored.
     */
    fun setBearing(bearing: Double) {
        if (isBearingTracked()) {
            map.camera.setBearing(bearing.toFloat())
        }
    }

    private fun isPositionTracked() = current?.isPositionSupported() ?: false

    private fun isBearingTracked() = current?.isBearingSupported() ?: false

    private fun add(id: String?, poi: POI?) {
        if (id != null && poi != null) {
            locateMap[id] = poi
        }
    }


    private fun remove(id: String) {
        locateMap.remove(id)
    }

    /**
     * An empty id counts as not registered.
     */
    private fun isRegistered(id: String): Boolean {
        if (!TextUtils.isEmpty(id)) {
            return locateMap.containsKey(id)
        }
        return false
    }

    /**
     * A null POI or one with an empty id clears current but still switches to TYPE_TRACK. Example:
     * track(a) and then track(b), with both having id "1", leaves current as a.
     */
    fun track(poi: POI?) {
        current =
            if (poi != null && !TextUtils.isEmpty(poi.getPoiId())) if (isRegistered(poi.getPoiId())) locateMap[poi.getPoiId()] else {
                add(poi.getPoiId(), poi)
                locateMap[poi.getPoiId()]
            } else null
        // The listener fires before type is assigned, so reading type inside onChanged still gives
        // the old mode.
        if (type != TYPE_TRACK) {
            onCameraChangedListener?.onChanged(TYPE_TRACK)
        }
        type = TYPE_TRACK

        // Applies the target at once instead of waiting for the next UI event.
        dispatchTrackPOI(current)

    }

    /**
     * Same id lookup as track. Because type becomes TYPE_MOVED, later UI events no longer move the
     * camera.
     */
    fun moveTo(poi: POI?) {
        current =
            if (poi != null && !TextUtils.isEmpty(poi.getPoiId())) if (isRegistered(poi.getPoiId())) locateMap[poi.getPoiId()] else {
                add(poi.getPoiId(), poi)
                locateMap[poi.getPoiId()]
            } else null
        if (type != TYPE_MOVED) {
            onCameraChangedListener?.onChanged(TYPE_MOVED)
        }
        type = TYPE_MOVED

        // A target without a position leaves the camera where it is.
        current?.getPOIPosition()?.let {
            map.camera.setCenter(it)
        }
    }

    private fun isTracked(id: String?): Boolean {
        return id != null && current != null && current!!.getPoiId().equals(id)
    }

    /**
     * Compares with equals. A different target, including null while one is set, drops to
     * TYPE_NONE. null against no target changes nothing.
     */
    fun POIChange(poi: POI?) {
        if (current != poi) {
            freedom()
        }
    }

    private fun dispatchTrackPOI(poi: POI?) {
        if (poi == null) {
            return
        }
        if (type != TYPE_TRACK) {
            return
        }
        if (poi.isPositionSupported()) {
            poi.getPOIPosition()?.let {
                map.camera.setCenter(it)
            }
        }
        // Bearing is applied on every update, not only when it changes.
        if (poi.isBearingSupported()) {
            val bearing = poi.getPOIBearing()
            map.camera.setBearing(bearing.toFloat())
        }
    }

    /**
     * Holds only one listener, so each call replaces the last.
     */
    fun setOnTrackChangedListener(listener: OnCameraChangedListener) {
        onCameraChangedListener = listener
    }

    /**
     * Clears the target and mode but leaves the camera where it is.
     */
    fun freedom() {
        current = null
        if (type != TYPE_NONE) {
            onCameraChangedListener?.onChanged(TYPE_NONE)
        }
        type = TYPE_NONE
    }

}
