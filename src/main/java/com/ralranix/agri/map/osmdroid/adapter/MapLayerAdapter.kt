/*
 * Binds map layer entries into list rows, each showing an icon and a title. Selection state lives
 * in the inherited selector. Tapping a row toggles that position, then passes the position, the
 * item and the selector to the single callback set through setChangeAction.
 */
package com.ralranix.agri.map.osmdroid.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.xdk.R
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.base.selector.Selector
import com.ralranix.agri.map.osmdroid.bean.BaseItemData

class MapLayerAdapter : XAdapter<BaseItemData, RVHolder>(R.layout.item_map_layer) {

    init {
        //多选
        selector.setSelectMode(3)
    }

    private var changeAction: ((Int, BaseItemData, Selector) -> Unit)? = null
    override fun fillData(rvHolder: RVHolder, position: Int, model: BaseItemData?) {
        // A null model returns without binding, so the recycled row keeps whatever it showed
        // before.
        if (model == null) {
            return
        }
        rvHolder.itemView.run {
            findViewById<ImageView>(R.id.image).setImageResource(model.imgID)
            findViewById<TextView>(R.id.title).text = model.title
            // Both branches set the indicator and the title color, so a recycled row never keeps
            // the previous item's selected look.
            if (selector.isSelected(position)) {
                findViewById<ImageView>(R.id.indicator).visibility = View.VISIBLE
                findViewById<TextView>(R.id.title).setTextColor(Color.parseColor("#FF009004"))
            } else {
                findViewById<ImageView>(R.id.indicator).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.title).setTextColor(Color.parseColor("#FF333333"))
            }

            findViewById<ConstraintLayout>(R.id.layout).setOnClickListener {
                // The item is fetched again at tap time. If getItem returns null, nothing is
                // toggled and the callback is not called.
                getItem(position)?.let { item ->
                    selector.setSelected(position, !selector.isSelected(position))
                    changeAction?.invoke(position, item, selector)
                }
            }
        }
    }

    fun setChangeAction(action: (Int, BaseItemData, Selector) -> Unit) {
        changeAction = action
    }
}
