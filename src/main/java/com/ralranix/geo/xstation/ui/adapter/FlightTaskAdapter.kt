/*
 * Shows flight tasks in a list. It inflates the item layout into FlightRvHolder instances and
 * hands each non-null task to setData. The adapter's touch listener is copied into each holder
 * when the holder is created.
 */
package com.ralranix.geo.xstation.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.model.FlightTaskNew

class FlightTaskAdapter : XAdapter<FlightTaskNew, FlightRvHolder>(R.layout.xstation_item_flight_task) {
    override fun fillData(rvHolder: FlightRvHolder, position: Int, model: FlightTaskNew?) {
        // A null model leaves the row with whatever it last showed.
        model ?: return
        rvHolder.setData(model)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlightRvHolder {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        val rvHolder = FlightRvHolder(itemView)
        // The listener reference is copied at creation, so holders built before the adapter's
        // listener changes keep the old one.
        rvHolder.onItemTouchEventListener = onItemTouchEventListener
        return rvHolder
    }
}
