/*
 * Binds a SimpleMenuItem to a menu row and caches the icon and label views in the holder's
 * reusedViews map, so later binds of the same holder skip findViewById.
 */
package com.xa.kit.widget.xrtk.rover

import android.widget.ImageView
import android.widget.TextView
import com.xa.xdk.R
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter

class MenuAdapter : XAdapter<SimpleMenuItem, RVHolder>(R.layout.xdk_item_menu) {

    override fun fillData(rvHolder: RVHolder, position: Int, model: SimpleMenuItem?) {
        val ivIcon =
            rvHolder.reusedViews[R.id.xdk_iv_item_menu_icon] as? ImageView ?: rvHolder.itemView
                .findViewById<ImageView>(R.id.xdk_iv_item_menu_icon).also {
                    rvHolder.reusedViews[R.id.xdk_iv_item_menu_icon] = it
                }
        val tvName =
            rvHolder.reusedViews[R.id.xdk_tv_item_menu_label] as? TextView ?: rvHolder.itemView
                .findViewById<TextView>(R.id.xdk_tv_item_menu_label).also {
                    rvHolder.reusedViews[R.id.xdk_tv_item_menu_label] = it
                }
        // A null model gives resource id 0 and a null title. The enabled flag defaults to true and
        // is set on the row and both child views together, so all three show the same state.
        ivIcon.setImageResource(model?.icon ?: 0)
        tvName.text = model?.title
        rvHolder.itemView.isEnabled = model?.isEnable ?: true
        ivIcon.isEnabled = model?.isEnable ?: true
        tvName.isEnabled = model?.isEnable ?: true
    }
}
