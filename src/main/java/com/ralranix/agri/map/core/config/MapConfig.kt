/*
 * Holds map display settings and persists them in the private SharedPreferences file "map". save
 * and load must agree on keys and scalings. Coordinates are stored as longs of degrees times 1e7
 * and zoom as a long of level times 1e3, so finer precision is truncated on save.
 */
package com.ralranix.agri.map.core.config

import android.content.Context

open class MapConfig {

    /**
     * layerNoFly and layerStreet are neither saved nor loaded, so each new MapConfig starts them
     * at false.
     */
    var layerNoFly = false

    var layerStreet = false

    var tile = TILE_SATELLITE

    var centerLat = 23.123456

    var centerLng = 113.123456

    var zoomLevel = 18.0

    var weather = -1

    var prescription = ""

    fun save(context: Context) {
        // apply() queues the write, so a load right after save in the same process still reads the
        // committed in-memory values.
        context.getSharedPreferences("map", Context.MODE_PRIVATE)
            .edit()
            .putInt("tile", tile)
            .putLong("center_lat", (centerLat * 1e7).toLong())
            .putLong("center_lng", (centerLng * 1e7).toLong())
            .putLong("zoom", (zoomLevel * 1e3).toLong())
            .putInt("weather", weather)
            .putString("prescription", prescription)
            .apply()
    }

    fun load(context: Context) {
        context.getSharedPreferences("map", Context.MODE_PRIVATE).apply {
            tile = getInt("tile", TILE_SATELLITE)
            centerLat = getLong("center_lat", (23.123456 * 1e7).toLong()) * 1e-7
            centerLng = getLong("center_lng", (113.123456 * 1e7).toLong()) * 1e-7
            // The defaults are scaled the same way as save writes them, so a missing key loads as
            // the field's initial value.
            zoomLevel = getLong("zoom", (18.0 * 1e3).toLong()) * 1e-3
            weather = getInt("weather", -1)
            // getString is nullable in its signature, so the elvis turns null into the empty
            // default.
            prescription = getString("prescription", "") ?: ""
        }
    }

    companion object {

        const val TILE_NONE = 0

        const val TILE_SATELLITE = 1

        const val TILE_HD = 2

        const val TILE_HD_LOCAL = 4
    }
}
