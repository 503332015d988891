/*
 * Adapts NoFlyArea models to the items NewNoFlyAreaOverlay draws, and exposes the result through
 * INoFlyAreaOverlay. Visibility is read and written through the overlay's enabled flag, and
 * dispose, remove and invalidate do nothing here.
 */
package com.ralranix.geomatics.survey.map.overlay

import com.ralranix.agri.map.core.IMap
import com.ralranix.geomatics.survey.map.interfaces.INoFlyAreaOverlay
import com.ralranix.nofly.NewNoFlyAreaOverlay
import com.ralranix.nofly.model.NoFlyArea

class MyNoFlyAreaOverlay (map: IMap) : NewNoFlyAreaOverlay(map), INoFlyAreaOverlay {

    override var id: String = ""

    override fun dispose() {
    }

    override fun remove() {
    }

    override fun invalidate() {
    }

    override var isVisible: Boolean
        get() {
            return isEnabled
        }
        set(visible) {
            isEnabled = visible
        }

    /**
     * Copies each area field by field into a new Item and hands the whole list to setItems. Points
     * are copied only when non-null; otherwise the item keeps its own default.
     */
    override fun setNoFlyAreas(areas: List<NoFlyArea>) {
        val items = areas.map {
            Item().apply {
                this.id = it.id
                this.type = it.type
                this.lat = it.lat
                this.lng = it.lng
                this.radius = it.radius
                it.points?.run {
                    this@apply.points = this
                }
                this.isWhite = it.isWhite

            }
        }
        setItems(items)
    }
}
