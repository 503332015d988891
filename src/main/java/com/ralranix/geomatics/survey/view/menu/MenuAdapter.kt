/*
 * Binds a SimpleMenuItem to a row: its icon resource, its title, and one enabled state shared by
 * the row, the icon and the label. A null model gives resource 0, a null title and an enabled row.
 */
package com.ralranix.geomatics.survey.view.menu

import android.widget.ImageView
import android.widget.TextView

import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.geomatics.survey.R

class MenuAdapter : XAdapter<SimpleMenuItem, RVHolder>(R.layout.geosurvey_item_menu) {
    override fun fillData(rvHolder: RVHolder, position: Int, model: SimpleMenuItem?) {
        val icon = rvHolder.getView<ImageView>(R.id.mapping_iv_item_menu_icon)
        val label = rvHolder.getView<TextView>(R.id.mapping_tv_item_menu_label)
        icon.setImageResource(model?.icon ?: 0)
        label.text = model?.title
        rvHolder.itemView.isEnabled = model?.isEnable ?: true
        icon.isEnabled = model?.isEnable ?: true
        label.isEnabled = model?.isEnable ?: true
    }
}
