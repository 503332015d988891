/*
 * Lists CheckAreaBean items as radio buttons in a RecyclerView, with one selection at a time. The
 * selection is held in each bean's check flag, not in the buttons. A tap first rewrites every flag
 * and redraws the list, then tells the listener which item and position were chosen.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.entity.CheckAreaBean

class AreaAdapter : RecyclerView.Adapter<AreaAdapter.AreaViewHolder>() {
    var dataList: MutableList<CheckAreaBean> = ArrayList()

    private var mListener: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AreaViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.area_item, parent, false)
        return AreaViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mListener = listener
    }

    override fun onBindViewHolder(holder: AreaViewHolder, position: Int) {
        val data = dataList[position]
        holder.area_name.text = data.areaBean.name
        // Set from the bean on each bind, so recycled buttons show the stored state rather than a
        // stale one.
        holder.area_name.isChecked = data.check

        holder.area_name.setOnClickListener {
            setCheckItem(position)
            mListener?.onItemClick(data, position)
        }

    }

    // Only the item at the given position stays checked
    private fun setCheckItem(position: Int) {
        // itemCount is dataList.size. For example, with three items and position 1, the flags
        // become false, true, false.
        for (i in 0 until itemCount) {
            dataList[i].check = i == position
        }
        // A full refresh also redraws the previously checked row, so its button is shown
        // unchecked.
        notifyDataSetChanged()
    }


    class AreaViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var area_name: RadioButton = v.findViewById(R.id.area_name)

    }

    interface OnItemClickListener {
        fun onItemClick(data: CheckAreaBean, position: Int)
    }
}
