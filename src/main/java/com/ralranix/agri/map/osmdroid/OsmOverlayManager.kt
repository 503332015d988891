/*
 * Keeps an overlay stack for an osmdroid MapView and hands tile overlays straight to the view's
 * own osmdroid overlay manager. Regular overlays are held in a copy-on-write list that fixes their
 * order, plus a map from id to overlay for lookup by tag, and the add and remove methods update
 * both. Moving an overlay to the front appends it to the end of the list, so reversedOverlays
 * returns the stack front first. Tile overlays are tracked in a separate map keyed by id and are
 * attached only when they are osmdroid Overlay instances.
 */
package com.ralranix.agri.map.osmdroid

import android.util.Log
import com.ralranix.agri.map.core.DebugConfig
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlayManager
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

/**
 * Overlays are kept in overlayList rather than in the inherited ArrayList storage, so contains,
 * indexOf and lastIndexOf search overlayList.
 */
class OsmOverlayManager(
    private val mapView: MapView
) : ArrayList<IMapOverlay>(), IMapOverlayManager {
    /**
     * Copy-on-write, so the loops in printStack and dispose walk a snapshot even if the list
     * changes during iteration.
     */
    private val overlayList = CopyOnWriteArrayList<IMapOverlay>()
    private val tileOverlays = LinkedHashMap<String, IMapOverlay>()
    private val overlays = LinkedHashMap<String, IMapOverlay>()
    /**
     * Only ever increases and counts every add through add(index, element), so generated ids stay
     * distinct within this manager; for example, after two such adds the next Foo overlay gets id
     * Foo3.
     */
    private var count = 0

    override fun get(index: Int): IMapOverlay {
        return overlayList[index]
    }

    override fun contains(element: IMapOverlay): Boolean {
        return overlayList.contains(element)
    }

    override fun indexOf(element: IMapOverlay): Int {
        return overlayList.indexOf(element)
    }

    override fun lastIndexOf(element: IMapOverlay): Int {
        return overlayList.lastIndexOf(element)
    }

    override val size: Int
        get() {
            return overlayList.size
        }

    override fun add(element: IMapOverlay): Boolean {
        add(size, element)
        return true
    }

    override fun add(index: Int, element: IMapOverlay) {
        count++
        val id = element.javaClass.simpleName + count
        element.id = id
        overlays[id] = element
        overlayList.add(index, element)
    }

    /**
     * Uses the tag as both the overlay's id and its lookup key, and appends the overlay to the end
     * of the list.
     */
    override fun add(mapOverlay: IMapOverlay, tag: String) {
        mapOverlay.id = tag
        overlays[tag] = mapOverlay
        overlayList.add(mapOverlay)
        println("add overlay: $tag")
        printStack()
    }

    private fun printStack() {
        println("=== OVERLAY STACK ===")
        for (overlay in overlayList) {
            println("    ${overlay.javaClass.simpleName} id=${overlay.id}")
        }
        println("=== OVERLAY STACK END ===")
    }

    override fun remove(element: IMapOverlay): Boolean {
        overlays.remove(element.id)
        return overlayList.remove(element)
    }


    override fun removeAt(index: Int): IMapOverlay {
        val element = overlayList.removeAt(index)
        overlays.remove(element.id)
        return element
    }

    override fun remove(tag: String) {
        // If no overlay has this tag, overlay is null and removing it from the list finds nothing.
        val overlay = getOverlay<IMapOverlay>(tag)
        overlays.remove(tag)
        overlayList.remove(overlay)
        println("remove overlay: $tag")
        printStack()
    }

    override fun removeAll() {
        overlays.clear()
        overlayList.clear()
        tileOverlays.clear()
    }

    override fun <T : IMapOverlay> getOverlay(tag: String): T? {
        return overlays[tag] as? T
    }

    override fun set(index: Int, element: IMapOverlay): IMapOverlay {
        return overlayList.set(index, element)
    }

    override fun overlays(): List<IMapOverlay> = overlayList

    override fun getTileOverlay(tag: String): IMapOverlay? {
        return tileOverlays[tag]
    }

    override fun addTileOverlay(mapOverlay: IMapOverlay) {
        val overlayManager = mapView.overlayManager
        if (mapOverlay !is Overlay) {
            return
        }
        if (overlayManager.overlays().contains(mapOverlay)) {
            return
        }
        // An empty id, or one already used by a tile overlay, is replaced by the class name plus
        // the current tile count. For example, a second TileX overlay that reuses the first one's
        // id becomes TileX1.
        if (mapOverlay.id.isEmpty() || tileOverlays.containsKey(mapOverlay.id)) {
            mapOverlay.id = mapOverlay.javaClass.simpleName + tileOverlays.size
        }
        // Inserting at the current size places the overlay after every overlay already in the
        // MapView's osmdroid manager, so osmdroid draws it last, on top.
        overlayManager.add(overlayManager.overlays().size, mapOverlay)

        tileOverlays[mapOverlay.id] = mapOverlay
    }

    override fun removeTileOverlay(mapOverlay: IMapOverlay) {
        val overlayManager = mapView.overlayManager
        // Only overlays currently attached to the MapView are handled; any other call returns
        // without touching tileOverlays.
        if (mapOverlay !is Overlay || !overlayManager.overlays().contains(mapOverlay)) {
            return
        }
        if (tileOverlays.containsKey(mapOverlay.id)){
            tileOverlays.remove(mapOverlay.id)
        }
        overlayManager.remove(mapOverlay)
    }

    override fun reversedOverlays(): List<IMapOverlay> {
        return overlayList.asReversed()
    }

    override fun bringToFront(mapOverlay: IMapOverlay) {
        // Overlays that are not in the list are ignored; a found overlay is moved to the end of
        // the list.
        val index = overlayList.indexOf(mapOverlay)
        if (index >= 0) {
            overlayList.remove(mapOverlay)
            overlayList.add(mapOverlay)
        }
    }

    override fun bringToBack(mapOverlay: IMapOverlay) {
        val index = overlayList.indexOf(mapOverlay)
        if (index >= 0) {
            overlayList.remove(mapOverlay)
            overlayList.add(0, mapOverlay)
        }
    }

    override fun dispose() {
        if (DebugConfig.DEBUG) {
            Log.i("OsmOverlayManager", "dispose()")
        }
        for (mapOverlay in overlayList) {
            mapOverlay.dispose()
        }
        // Runs only after every listed overlay has been disposed, then empties the list, the id
        // map and the tile map.
        removeAll()
    }

}
