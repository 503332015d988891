/*
 * Links an IMap to the shared MapManager config: a layer dialog switches base tiles, toggles a
 * street overlay and the no-fly helper, and passes on weather and prescription picks, saving the
 * config after most changes. onResume restores the saved center, zoom and tiles and attaches a map
 * listener; onPause saves center and zoom and detaches it. While attached, scroll events are
 * debounced so the no-fly helper refreshes only after scrolling pauses.
 */
package com.ralranix.agri.map.osmdroid.widget

import android.graphics.Color
import androidx.fragment.app.FragmentManager
import com.xa.xdk.common.Res
import com.xa.xdk.common.XDK
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.MapManager
import com.ralranix.agri.map.core.config.MapConfig
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.MapScrollEvent
import com.ralranix.agri.map.core.event.MapZoomEvent
import com.ralranix.agri.map.osmdroid.overlay.OsmTileOverlay
import com.ralranix.agri.map.osmdroid.tilesource.HDLocalTileSource
import com.ralranix.agri.map.osmdroid.tilesource.StreetTileSource
import com.ralranix.agri.map.osmdroid.util.MapOp
import com.dorravia.support.geo.LatLng
import org.osmdroid.tileprovider.MapTileProviderBasic

class MapLayerHelper(val map: IMap) {

    /**
     * Both flags are read only when showLayerDialog builds the dialog, so they must be set before
     * that call for their handlers to be registered.
     */
    var enableMapWeather = false

    var enableMapPrescription: Boolean = false
    /**
     * One Runnable instance is kept so the scroll listener can cancel the pending post with
     * removeCallbacks; noflyHelper is read when it runs, so a helper set later is still used and a
     * null one makes it a no-op.
     */
    private var scrollFinishedCallback = Runnable{ noflyHelper?.update() }

    var noflyHelper:INoFlyMapLayerHelper? = null

    fun showLayerDialog(fragmentManager: FragmentManager) {
        val context = Res.context
        val mapConfig = MapManager.instance.config
        val dialog = CommonMapLayerDialog()
        dialog.setMapLayer(mapConfig.tile)
        dialog.setWeatherLayer(mapConfig.weather)
        dialog.setAlgorithmName(mapConfig.prescription)
        // Ids other than 1, 2 and 4 fall through the when and change neither the tiles nor the
        // config.
        dialog.setMapLayerChangedAction { item, _ ->
            when (item.id) {
                1 -> { // 卫星地图
                    MapOp.setTilesOfSatellite(map)
                    map.invalidate()
                    mapConfig.tile = MapConfig.TILE_SATELLITE
                    mapConfig.save(context)
                }
                2 -> { // 高清地图
                    MapOp.setTilesOfHD(map, MapManager.instance.token)
                    map.invalidate()
                    mapConfig.tile = MapConfig.TILE_HD
                    mapConfig.save(context)
                }
                4 -> { // 本地高清地图
                    MapOp.setTilesOfHDLocal(map)
                    map.setTileSource(HDLocalTileSource())
                    map.invalidate()
                    mapConfig.tile = MapConfig.TILE_HD_LOCAL
                    mapConfig.save(context)
                }
            }
        }
        if (enableMapWeather) {
            dialog.setWeatherChangedAction { item, _ ->
                mapConfig.weather = item.id
                mapConfig.save(context)
            }
        }
        if (enableMapPrescription) {
            dialog.setPrescriptionChangedAction { position, _, checked ->
                // An unchecked item clears the algorithm name
                val algthorName = if (checked) {
                    when (position) {
                        0 -> "cvi"
                        1 -> "hsv"
                        else -> "cvi"
                    }
                } else {
                    ""
                }
                // If nothing has assigned the shared callback, the pick is dropped; unlike the
                // other handlers, nothing here is saved to mapConfig.
                tempFunSetPrescriptionAlgthorName?.invoke(algthorName)
            }
        }
        dialog.setStreetSwitchAction { switchItem ->
            switchItem.checked = mapConfig.layerStreet
            switchItem.setSwitchChangedAction { item ->
                val checked = item.checked
                // The overlay is found by its id, so checking adds at most one street overlay and
                // unchecking removes only that one; toggling into the current state does nothing.
                val streetOverlay = map.overlayManager.getTileOverlay("MAP_OVERLAY_TILE_STREET")
                if (checked) {
                    if (streetOverlay == null) {
                        val tileProvider =
                                MapTileProviderBasic(context, StreetTileSource())
                        OsmTileOverlay(map, context, tileProvider).apply {
                            this.setLoadingBackgroundColor(Color.TRANSPARENT)
                            this.setLoadingLineColor(Color.TRANSPARENT)
                            id = "MAP_OVERLAY_TILE_STREET"
                            map.overlayManager.addTileOverlay(this)
                        }
                    }
                }else {
                    if (streetOverlay != null) {
                        map.overlayManager.removeTileOverlay(streetOverlay)
                    }
                }
                mapConfig.layerStreet = checked
                mapConfig.save(context)
            }
        }
        dialog.setNoFlySwitchAction { switchItem ->
            switchItem.checked = mapConfig.layerNoFly
            switchItem.setSwitchChangedAction { item ->
                val checked = item.checked
                // Without a noflyHelper the visibility change is skipped, but the choice is still
                // saved.
                noflyHelper?.setVisible(checked)
                mapConfig.layerNoFly = checked
                mapConfig.save(context)
            }
        }
        dialog.show(fragmentManager, "MAP_LAYER_DIALOG")
    }

    @Suppress("unused")
    fun setLayer(tile: Int = MapManager.instance.config.tile) {
        when (tile) {
            MapConfig.TILE_SATELLITE -> { // 卫星地图
                MapOp.setTilesOfSatellite(map)
            }
            MapConfig.TILE_HD -> { // 高清地图
                MapOp.setTilesOfHD(map, MapManager.instance.token)
            }
            MapConfig.TILE_HD_LOCAL -> { // 本地高清地图
                MapOp.setTilesOfHDLocal(map)
            }
            else -> {
                MapOp.setTilesOfSatellite(map)
            }
        }
        map.invalidate()
    }

    fun onResume() {
        val mapConfig = MapManager.instance.config
        val center = LatLng(mapConfig.centerLat, mapConfig.centerLng)
        val zoomLevel = mapConfig.zoomLevel
        map.camera.setCenter(center)
        map.camera.zoomTo(zoomLevel)
        setLayer()
        map.addMapListener(mapListener)
    }

    fun onPause() {
        val mapConfig = MapManager.instance.config
        val center = map.center
        val zoom = map.zoom
        mapConfig.centerLat = center.latitude
        mapConfig.centerLng = center.longitude
        mapConfig.zoomLevel = zoom
        mapConfig.save(Res.context)
        // Removes the same listener object onResume added; a callback already posted is not
        // cancelled and may still fire once afterwards.
        map.removeMapListener(mapListener)
    }

    private fun drawWeatherLayer(type: Int, map: IMap, fragmentManager: FragmentManager) {
    }

    private fun removeWeatherOverlay(map: IMap) {
    }

    /**
     * Each scroll cancels the pending callback and reposts it 300 ms out, so scrolls arriving
     * every 100 ms run the no-fly update once, about 300 ms after the last one.
     */
    private val mapListener = object : IMapListener {
        override fun onScroll(event: MapScrollEvent): Boolean {
            // Update the no-fly layer once scrolling has stopped
            XDK.handler.removeCallbacks(scrollFinishedCallback)
            XDK.handler.postDelayed(scrollFinishedCallback, 300L)
            return true
        }

        override fun onZoom(event: MapZoomEvent): Boolean {
            return false
        }
    }

    companion object {
        /**
         * Held in the companion, so one callback is shared by every MapLayerHelper and stays set
         * until reassigned.
         */
        var tempFunSetPrescriptionAlgthorName:((algthor:String)->Unit)? = null
    }
}
