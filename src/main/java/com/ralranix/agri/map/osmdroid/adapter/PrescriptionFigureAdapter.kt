/*
 * Lists prescription figures, each row showing an image, a title and a checkbox image that appears
 * only while its position is selected. The selector is put in its single-select mode at
 * construction. Tapping a row toggles its position in the selector and then hands the position,
 * the item and the selector to the callback from setChangeAction.
 */
package com.ralranix.agri.map.osmdroid.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.xdk.R
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.base.selector.Selector
import com.ralranix.agri.map.osmdroid.bean.BaseItemData

class PrescriptionFigureAdapter :
    XAdapter<PrescriptionFigureAdapter.Data, RVHolder>(R.layout.item_prescription_figure) {
    init {
        //单选
        selector.setSelectMode(Selector.MODE_SINGLE)
    }

    private var changeAction: ((Int, BaseItemData, Selector) -> Unit)? = null

    override fun fillData(rvHolder: RVHolder, position: Int, model: Data?) {
        if (model == null) {
            return
        }
        rvHolder.itemView.run {
            val imageView: ImageView = findViewById(R.id.img_prescription_figure)
            imageView.setImageResource(model.imgID)

            val tvFigure: TextView = findViewById(R.id.tv_prescription_figure)
            tvFigure.text = model.title

            // The checkbox is made INVISIBLE rather than GONE, so the row keeps the same size
            // either way.
            if (selector.isSelected(position)) {
                val imgCheckboxFigure: ImageView = findViewById(R.id.img_checkbox_prescription_figure)
                imgCheckboxFigure.visibility = View.VISIBLE
            } else {
                val imgCheckboxFigure: ImageView = findViewById(R.id.img_checkbox_prescription_figure)
                imgCheckboxFigure.visibility = View.INVISIBLE
            }

            findViewById<ConstraintLayout>(R.id.layout).setOnClickListener {
                getItem(position)?.let { item ->
                    selector.setSelected(position, !selector.isSelected(position))
                    changeAction?.invoke(position, item, selector)
                }
            }
        }
    }

    /**
     * Adds a mutable tag to the id, image resource and title held by BaseItemData. The callback is
     * typed with BaseItemData, so a receiver must cast to Data to read the tag.
     */
    class Data(
        id: Int,
        imgID: Int,
        title: String,
        var tag: String
    ) : BaseItemData(
        id,
        imgID, title
    )

    fun setChangeAction(action: (Int, BaseItemData, Selector) -> Unit) {
        changeAction = action
    }
}
