/*
 * Shows a bottom-sheet list of Item entries, each with text and an optional start icon, marks one
 * row with a colour and a check image, and reports the tapped position. data, selectedIndex and
 * onSelectedListener must be set before the view is created, because onViewCreated reads them once
 * to fill TextListAdapter and set the starting selection. On every bind, TextListAdapter fills the
 * TextViewHolder and hands it to the selector with its position. The holder's setActivated then
 * updates the colour, the selected flag and the check image. A tap dismisses the sheet and then
 * calls the listener.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.CommonItemTouchListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.OnItemGestureListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SelectableViewHolder
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SimpleDataAdapter
import kotlinx.android.synthetic.main.rtkbasesetting_dialog_list.view.*

class ListSheetDialog : BaseSheetFragment() {
    private val adapter = TextListAdapter()
    var data: List<Item>? = null
    var selectedIndex: Int = 0
    var onSelectedListener: OnSelectedListener? = null

    // Uses the same layout as ListDialog, which provides rv_list.
    override fun getLayoutId(): Int {
        return R.layout.rtkbasesetting_dialog_list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Items go in before the adapter is attached; a null data leaves the sheet empty.
        data?.let { adapter.addAll(it) }
        requireView().rv_list.setHasFixedSize(true)
        requireView().rv_list.layoutManager =
            LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        requireView().rv_list.addItemDecoration(
            DividerItemDecoration(
                view.context,
                RecyclerView.VERTICAL,
                resources.getColor(R.color.base_color_divider)
            )
        )
        requireView().rv_list.addOnItemTouchListener(
            CommonItemTouchListener(view.context, object :
                OnItemGestureListener() {
                override fun onItemClick(view: View, position: Int) {
                    onSelectBluetoothDevice(position)
                }

            })
        )
        requireView().rv_list.adapter = adapter

        // Applied after the adapter is attached, so the starting row is marked on a list that
        // already has its items.
        adapter.selector.setSelected(selectedIndex, true)
    }

    // Dismisses first, then hands the raw adapter position to the listener.
    private fun onSelectBluetoothDevice(position: Int) {
        dismiss()
        onSelectedListener?.onSelected(position)
    }

    // Row model: text defaults to empty and icon 0 means no icon; any positive drawable resource
    // id is drawn before the text.
    class Item {
        var text: String = ""
        var icon: Int = 0
    }

    class TextViewHolder(itemView: View) : SelectableViewHolder(itemView) {

        private val tv_text: TextView = itemView.findViewById(R.id.tv_text)
        private val iv_selected: AppCompatImageView = itemView.findViewById(R.id.iv_selected)

        fun setItem(item: Item) {
            tv_text.text = item.text
            // Both branches set the padding and the drawable because holders are reused: a row
            // with icon 0 bound after a row with an icon must clear the old drawable and its
            // 32-pixel gap.
            if (item.icon > 0) {
                tv_text.compoundDrawablePadding = 32
                tv_text.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, 0, 0, 0)
            } else {
                tv_text.compoundDrawablePadding = 0
                tv_text.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
        }

        override fun setActivated(activated: Boolean) {
            super.setActivated(activated)
            itemView.isSelected = activated
            // Logs each change with the holder's adapter position, for example "3 is true" when
            // row 3 becomes active.
            Log.d("RTKBASESETTING", "$adapterPosition is $activated")
            tv_text.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (activated) R.color.rtkbasesetting_primary else R.color.rtkbasesetting_text
                )
            )
            // GONE rather than INVISIBLE, so an inactive row keeps no space for the check image.
            iv_selected.visibility = if (activated) View.VISIBLE else View.GONE
        }
    }

    class TextListAdapter : SimpleDataAdapter<TextViewHolder, Item>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.rtkbasesetting_item_bluetooth_device, parent, false)
            return TextViewHolder(view)
        }

        override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
            // Positions outside 0 until itemCount are ignored, so the holder keeps whatever it
            // showed before.
            if (position > -1 && position < itemCount) {
                val device = getItem(position)
                holder.setItem(device)
                // Each bind passes the holder and its position to the selector after the item
                // content is set.
                selector.bindHolder(holder, position)
            }
        }
    }


    // Receives the tapped row's index into data.
    interface OnSelectedListener {
        fun onSelected(position: Int)
    }

}
