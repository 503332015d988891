/*
 * Adapts NoFlyArea models to the items of NewNoFlyAreaOverlay and maps overlay visibility onto the
 * base enabled flag; remove, invalidate and dispose do nothing here.
 */
package com.ralranix.geomatics.map.overlay

import com.ralranix.agri.map.core.IMap
import com.ralranix.geomatics.map.interfaces.INoFlyAreaOverlay
import com.ralranix.nofly.NewNoFlyAreaOverlay
import com.ralranix.nofly.model.NoFlyArea

class MyNoFlyAreaOverlay(map: IMap): NewNoFlyAreaOverlay(map), INoFlyAreaOverlay {
    override var id: String = ""
    override fun remove() {
    }

    override fun invalidate() {
    }

    /**
     * Each call converts the whole list and hands it to setItems; points are copied only when
     * non-null, otherwise the Item keeps its default.
     */
    override fun setNoFlyAreas(noFlyAreas: List<NoFlyArea>) {
        val items = ArrayList<Item>(noFlyAreas.size)
        for (noFlyArea in noFlyAreas) {
            val item = Item().apply {
                id = noFlyArea.id
                type = noFlyArea.type
                lat = noFlyArea.lat
                lng = noFlyArea.lng
                radius = noFlyArea.radius
                noFlyArea.points?.let { p -> points = p }
                isWhite = noFlyArea.isWhite
            }
            items.add(item)
        }
        setItems(items)
    }

    override fun dispose() {
    }

    override var isVisible: Boolean
        get() = isEnabled
        set(value) {isEnabled = value}

}
