/*
 * Shows a list of strings in a cancelable dialog, marks one row as selected and reports which row
 * was tapped. The caller sets data, selectedIndex and onSelectedListener before the view is
 * created, because onViewCreated reads them once to fill TextListAdapter and mark the starting
 * row. TextListAdapter inflates TextViewHolder rows and gives each its string. TextViewHolder
 * turns the activated state into row selection and text colour. A tap closes the dialog first and
 * then passes the row position to the listener.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.xdk.common.Res
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.CommonItemTouchListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.OnItemGestureListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SelectableViewHolder
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SimpleDataAdapter
import kotlinx.android.synthetic.main.rtkbasesetting_dialog_list.view.*

class ListDialog : BaseDialogFragment() {
    // Created with the fragment but filled only in onViewCreated, so setting data after the view
    // exists does not change the list.
    private val adapter = TextListAdapter()
    var data: List<String>? = null
    // Position handed to the adapter's selector once the adapter is attached; the default 0 points
    // at the first row.
    var selectedIndex: Int = 0
    var onSelectedListener: OnSelectedListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The returned view comes from the base class, which runs before setContentView applies
        // the list layout.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.rtkbasesetting_dialog_list)
        setCancelable(true)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Items are added before the adapter is attached, so the first layout already holds every
        // row; a null data leaves the list empty.
        data?.let { adapter.addAll(it) }
        requireView().rv_list.setHasFixedSize(true)
        requireView().rv_list.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        requireView().rv_list.addItemDecoration(
            DividerItemDecoration(
                view.context,
                RecyclerView.VERTICAL,
                Res.getColor(R.color.base_color_divider)
            )
        )
        // Taps are detected on the RecyclerView as a whole and turned into a row position, so the
        // holders carry no click listeners.
        requireView().rv_list.addOnItemTouchListener(
            CommonItemTouchListener(view.context, object :
                OnItemGestureListener() {
                override fun onItemClick(view: View, position: Int) {
                    onSelectBluetoothDevice(position)
                }

            })
        )
        requireView().rv_list.adapter = adapter

        // Runs after the adapter is set, so the starting selection is applied to a list that
        // already has its items.
        adapter.selector.setSelected(selectedIndex, true)
    }

    // The dialog is dismissed before the listener runs, and the listener gets the adapter position
    // rather than the string, so callers look the value up in data themselves.
    private fun onSelectBluetoothDevice(position: Int) {
        dismiss()
        onSelectedListener?.onSelected(position)
    }


    class TextViewHolder(itemView: View) : SelectableViewHolder(itemView) {

        private val tv_text: TextView = itemView.findViewById(R.id.tv_text)

        fun setText(text: String) {
            tv_text.text = text
        }

        /**
         * The row's selected flag and its text colour both follow the activated state: the primary
         * colour when active, the normal text colour otherwise.
         */
        override fun setActivated(activated: Boolean) {
            super.setActivated(activated)
            itemView.isSelected = activated
            tv_text.setTextColor(ContextCompat.getColor(itemView.context, if (activated) R.color.rtkbasesetting_primary else R.color.rtkbasesetting_text))
        }

    }

    class TextListAdapter : SimpleDataAdapter<TextViewHolder, String>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.rtkbasesetting_item_bluetooth_device, parent, false)
            return TextViewHolder(view)
        }

        override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
            // Positions outside 0 until itemCount are skipped, which leaves the holder's earlier
            // text in place.
            if (position > -1 && position < itemCount) {
                val device = getItem(position)
                holder.setText(device)
            }
        }
    }


    // Receives the tapped row's index into data.
    interface OnSelectedListener {
        fun onSelected(position: Int)
    }

}
