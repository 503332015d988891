/*
 * Shows AddressBean items in a RecyclerView, with each row showing name and phone, the area
 * address and a marker for the default address. The owner fills dataList and can register an
 * OnItemListener. Taps on the whole row go to onItemClick, and taps on the more button go to
 * onItemEdit, each with the bean and its position.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.network.bean.AddressBean

class AddressAdapter : RecyclerView.Adapter<AddressAdapter.AddressViewHolder>() {
    /**
     * Read directly on every count and bind, so after the owner changes it, a notify call is
     * needed before the rows refresh.
     */
    var dataList: MutableList<AddressBean> = ArrayList()

    /**
     * Null until setOnItemClickListener is called, and until then taps do nothing because of the
     * safe calls.
     */
    private var mListener: OnItemListener<AddressBean>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.receive_address_item, parent, false)
        return AddressViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setOnItemClickListener(listener: OnItemListener<AddressBean>) {
        this.mListener = listener
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val data = dataList[position]
        holder.initView(data)

        // The position is the one captured at bind time, so it matches dataList only until the
        // list changes and the row is bound again.
        holder.item_more_btn.setOnClickListener {
            mListener?.onItemEdit(data, position)
        }
        holder.itemView.setOnClickListener {
            mListener?.onItemClick(data, position)
        }
    }


    class AddressViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tv_name_and_phone: TextView = v.findViewById(R.id.tv_name_and_phone)
        var tv_address: TextView = v.findViewById(R.id.tv_address)
        var default_address_text: TextView = v.findViewById(R.id.default_address_text)

        var item_more_btn: ImageView = v.findViewById(R.id.item_more_btn)

        fun initView(bean: AddressBean) {
            tv_name_and_phone.text = bean.name + " " + bean.phone
            tv_address.text = bean.area_address
            // Rows are recycled, so the marker is set in both branches; otherwise a reused row
            // could keep VISIBLE from an earlier default address.
            if (bean.default) {
                default_address_text.visibility = View.VISIBLE
            } else {
                default_address_text.visibility = View.GONE
            }
        }
    }

}
