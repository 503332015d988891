/*
 * Fills menu rows with an icon, a title and an enabled flag taken from a SimpleMenuItem.
 */
package com.ralranix.geo.xstation.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.model.SimpleMenuItem

class MenuAdapter : XAdapter<SimpleMenuItem, RVHolder>(R.layout.xstation_item_menu) {
    override fun fillData(rvHolder: RVHolder, position: Int, model: SimpleMenuItem?) {
        val imageView: ImageView = rvHolder.getView(R.id.mapping_iv_item_menu_icon)
        val tvLabel: TextView = rvHolder.getView(R.id.mapping_tv_item_menu_label)
        // A null model sets resource 0 and a null title, which empties both views.
        imageView.setImageResource(model?.icon ?: 0)
        tvLabel.text = model?.title
        // The enabled flag is written on every bind and defaults to true, so a recycled row never
        // keeps an earlier item's disabled state.
        rvHolder.itemView.isEnabled = model?.isEnable ?: true
    }
}
