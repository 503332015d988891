/*
 * Keeps the map camera on a chosen POI in one of three modes: none, a one-time move, or continuous
 * tracking. track() and moveTo() look up the POI in a cache keyed by POI id and then record the
 * mode. In tracking mode, each UIUpdateEvent from Bus re-centres and rotates the camera to the
 * current POI. The listener is told of each mode change, and freedom() or POIChange() drops back
 * to none. The init block registers with Bus, so destroy() must be called to unregister and to
 * release the cache and listener.
 */
package com.ralranix.geomatics.map

import android.text.TextUtils

import com.ralranix.agri.map.core.IMap
import com.ralranix.geomatics.map.overlay.location.POI
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus

import java.util.HashMap

import org.greenrobot.eventbus.Subscribe

class MapCameraManager(private val map: IMap) {

    interface OnCameraChangedListener {
        fun onChanged(type: Int)
    }

    private var current: POI? = null

    /**
     * Cache of POIs by id. The first POI stored for an id is the one that later track() and
     * moveTo() calls use, and freedom() does not empty it.
     */
    private val locateMap = HashMap<String, POI>()

    val bearing: Double = 0.0

    private var onCameraChangedListener: OnCameraChangedListener? = null

    var type: Int = TYPE_NONE
        private set

    init {
        Bus.register(this)
    }

    fun destroy() {
        Bus.unregister(this)
        locateMap.clear()
        current = null
        onCameraChangedListener = null
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // Runs on every UI update, but dispatchTrackPOI ignores it unless the mode is track and a
        // POI is set.
        dispatchTrackPOI(current)
    }


    fun setBearing(bearing: Double) {
        // Applies in any mode, but only while the current POI reports bearing support; with no
        // current POI it does nothing.
        if (isBearingTracked()) {
            map.camera.setBearing(bearing.toFloat())
        }
    }

    private fun isPositionTracked(): Boolean {
        return current?.isPositionSupported() == true
    }

    private fun isBearingTracked(): Boolean {
        return current?.isBearingSupported() == true
    }

    private fun add(id: String?, poi: POI?) {
        if (id != null && poi != null) locateMap[id] = poi
    }

    private fun remove(id: String) {
        locateMap.remove(id)
    }

    private fun isRegistered(id: String): Boolean {
        if (TextUtils.isEmpty(id).not() && locateMap.containsKey(id)) {
            return true;
        }
        return false;
    }

    fun track(poi: POI?) {
        // A null POI or one with an empty id clears current. Otherwise an id seen before returns
        // the cached instance, so track(a) followed by track(b), both with id "x", keeps following
        // a.
        current = if (null == poi || TextUtils.isEmpty(poi.getPoiId())) {
            null;
        } else {
            if (isRegistered(poi.getPoiId()!!)) {
                locateMap.get(poi.getPoiId());
            } else {
                add(poi.getPoiId(), poi)
                locateMap.get(poi.getPoiId());
            }
        }

        // The listener receives TYPE_TRACK, and only when the mode actually changes.
        if (type != TYPE_TRACK) {
            onCameraChangedListener?.onChanged(TYPE_TRACK)
        }
        type = TYPE_TRACK
        // Moves the camera right away instead of waiting for the next UIUpdateEvent.
        dispatchTrackPOI(current)
    }

    fun moveTo(poi: POI?) {
        current = if (null == poi || TextUtils.isEmpty(poi.getPoiId())) {
            null;
        } else {
            if (isRegistered(poi.getPoiId()!!)) {
                locateMap.get(poi.getPoiId());
            } else {
                add(poi.getPoiId(), poi)
                locateMap.get(poi.getPoiId());
            }
        }
        // As in track(), the listener gets the new mode. The camera is centered once and not
        // followed afterwards.
        if (type != TYPE_MOVED) {
            onCameraChangedListener?.onChanged(TYPE_MOVED)
        }
        type = TYPE_MOVED

        // The position is read only once here; later UI updates skip this POI because the mode is
        // not track.
        val position = current?.getPOIPosition()
        if (null != position) {
            map.camera.setCenter(position)
        }
    }

    private fun isTracked(id: String?): Boolean {
        if (id != null && current?.getPoiId() == id) return true
        return false
    }

    fun POIChange(poi: POI?) {
        // The comparison uses equals, so passing null while a POI is current, or passing any
        // different POI, ends tracking; passing the current one keeps it.
        if (current != poi) freedom()
    }

    private fun dispatchTrackPOI(poi: POI?) {
        if (poi == null) return
        if (type != TYPE_TRACK) return

        if (poi.isPositionSupported()) {
            val position = poi.getPOIPosition()
            if (position != null) {
                map.camera.setCenter(position)
            }
        }

        if (poi.isBearingSupported()) {
            val bearing = poi.getPOIBearing()
            map.camera.setBearing(bearing.toFloat())
        }
    }

    fun getCurrentPOI() = current


    fun setOnTrackChangedListener(listener: OnCameraChangedListener) {
        onCameraChangedListener = listener
    }

    /**
     * As in track() and moveTo(), this reports the new mode TYPE_NONE to the listener.
     */
    fun freedom() {
        current = null
        if (type != TYPE_NONE) {
            onCameraChangedListener?.onChanged(TYPE_NONE)
        }
        type = TYPE_NONE

    }

    companion object {
        const val TYPE_NONE = 0
        const val TYPE_MOVED = 1
        const val TYPE_TRACK = 2
    }
}
