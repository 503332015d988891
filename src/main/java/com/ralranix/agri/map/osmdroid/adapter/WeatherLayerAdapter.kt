/*
 * Lists weather layers as rows of icon and title, with the selector set to single-select at
 * construction. A selected row shows its indicator and uses the highlight title color, while other
 * rows hide the indicator and use the normal color. Tapping a row toggles that position, then
 * notifies the callback from setChangeAction with the position, the item and the selector.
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

class WeatherLayerAdapter : XAdapter<BaseItemData, RVHolder>(R.layout.item_weather_layer) {

    init {
        //单选
        selector.setSelectMode(Selector.MODE_SINGLE)
    }

    private var changeAction: ((Int, BaseItemData, Selector) -> Unit)? = null

    override fun fillData(rvHolder: RVHolder, position: Int, model: BaseItemData?) {
        if (model == null) {
            return
        }
        rvHolder.itemView.run {
            findViewById<ImageView>(R.id.image).setImageResource(model.imgID)
            findViewById<TextView>(R.id.title).text = model.title
            if (selector.isSelected(position)) {
                findViewById<ImageView>(R.id.indicator).visibility = View.VISIBLE
                findViewById<TextView>(R.id.title).setTextColor(Color.parseColor("#FF009004"))
            } else {
                // INVISIBLE keeps the indicator's space, so titles do not shift when the selection
                // changes.
                findViewById<ImageView>(R.id.indicator).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.title).setTextColor(Color.parseColor("#FF333333"))
            }

            findViewById<ConstraintLayout>(R.id.layout).setOnClickListener {
                getData()
                // A null item from getItem skips both the toggle and the callback.
                getItem(position)?.let { item ->
                    selector.setSelected(position, !selector.isSelected(position))
                    changeAction?.invoke(position, item, selector)
                }
            }
        }
    }

    /**
     * Only one callback is kept, and a later call replaces the earlier one.
     */
    fun setChangeAction(action: (Int, BaseItemData, Selector) -> Unit) {
        changeAction = action
    }
}
