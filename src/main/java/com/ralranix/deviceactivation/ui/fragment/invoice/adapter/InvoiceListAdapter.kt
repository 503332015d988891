/*
 * Shows saved invoice headers as rows, one per InvoiceBean in the public dataList. Each row gets
 * the company name, an invoice type badge, a default marker and the taxpayer number. A tap on the
 * row reaches the OnItemListener as onItemClick, and a tap on the more button reaches it as
 * onItemEdit; both pass the bean and its position at bind time.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.network.bean.InvoiceBean
import com.ralranix.deviceactivation.util.ResUtil

class InvoiceListAdapter : RecyclerView.Adapter<InvoiceListAdapter.InvoiceViewHolder>() {

    private var mListener: OnItemListener<InvoiceBean>? = null
    /**
     * Public and mutable with no setter; code that replaces or edits it must call a notify method
     * itself for the rows to update.
     */
    var dataList = mutableListOf<InvoiceBean>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.invoice_item, parent, false)
        return InvoiceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun setOnItemClickListener(listener: OnItemListener<InvoiceBean>) {
        mListener = listener
    }

    override fun onBindViewHolder(holder: InvoiceViewHolder, position: Int) {
        val data = dataList[position]
        holder.initView(data)

        // Both handlers capture data and position from this bind, not from later list changes.
        holder.item_more_btn.setOnClickListener {
            mListener?.onItemEdit(data, position)
        }

        holder.itemView.setOnClickListener {
            mListener?.onItemClick(data,position)
        }

    }

    class InvoiceViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var tv_company_name: TextView
        var invoice_type: TextView
        var default_invoice_text: TextView
        var tv_taxpayer_no: TextView
        var item_more_btn: ImageView

        init {
            tv_company_name = v.findViewById(R.id.tv_company_name)
            invoice_type = v.findViewById(R.id.invoice_type)
            default_invoice_text = v.findViewById(R.id.default_invoice_text)
            tv_taxpayer_no = v.findViewById(R.id.tv_taxpayer_no)
            item_more_btn = v.findViewById(R.id.item_more_btn)
        }

        fun initView(invoice: InvoiceBean) {
            tv_company_name.text = invoice.header

            // Type 0 gets the general-invoice label and colours, and 1 the VAT label and colours;
            // any other value changes nothing on the badge.
            when(invoice.invoice_type){
                0 -> {
                    invoice_type.text = ResUtil.getString(R.string.general_invoice)
                    invoice_type.setBackgroundResource(R.drawable.ordinary_invoice_bg)
                    invoice_type.setTextColor(ResUtil.getColor(R.color.ordinary_invoice_type))
                }
                1 -> {
                    invoice_type.text = ResUtil.getString(R.string.vat_invoice)
                    invoice_type.setBackgroundResource(R.drawable.special_invoice_bg)
                    invoice_type.setTextColor(ResUtil.getColor(R.color.special_invoice_type))
                }
            }

            // Both branches set visibility, so a reused row never keeps the previous row's default
            // marker.
            if(invoice.default){
                default_invoice_text.visibility = View.VISIBLE
            }else{
                default_invoice_text.visibility = View.GONE
            }

            // The taxpayer number fills the argument of the company_id format string.
            tv_taxpayer_no.text = ResUtil.getString(R.string.company_id, invoice.taxpayer_no)

        }
    }
}
