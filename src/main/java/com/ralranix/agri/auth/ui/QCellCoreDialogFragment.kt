/*
 * Full-screen dialog that lists country calling codes in a RecyclerView. Tapping a row passes that
 * country's integer code to the listener given to setSelectedCountryCode and then closes the
 * dialog. The back button closes it without calling the listener. If no listener is set, a tap
 * still dismisses.
 */
package com.ralranix.agri.auth.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.xdk.R
import com.ralranix.agri.auth.countrys.Country
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter

class QCellCoreDialogFragment : BaseFullDialog() {
    /**
     * Null until setSelectedCountryCode is called; it is invoked with Country.code.
     */
    private var mListener: ((Int) -> Unit)? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_qcellcore
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initClickListener()
    }

    private fun initRecyclerView() {
        val adapter = PhoneCodeAdapter()
        // The country list is loaded with the application context rather than the fragment's
        // context.
        adapter.setData(Country.getCountryCodeData(requireContext().applicationContext))
        val manager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_QCellCore).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rv_QCellCore).adapter = adapter
        adapter.setOnItemTouchEventListener(object : OnItemTouchEventListener{
            override fun onItemClick(view: View, position: Int) {
                val model = adapter.getItem(position)
                // If getItem returns null, nothing is reported and the dialog stays open.
                model?.let {
                    mListener?.invoke(it.code)
                    dismiss()
                }
            }

            // Child clicks are ignored.
            override fun onItemChildClick(view: View, position: Int) {

            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                // Returning false leaves long presses unconsumed.
                return false
            }

        })
    }

    private fun initClickListener() {
        requireView().findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
            dismiss()
        }
    }

    /**
     * 设置选中的区号的监听
     */
    fun setSelectedCountryCode(listener: ((Int) -> Unit)) {
        mListener = listener
    }

    private class PhoneCodeAdapter : XAdapter<Country, RVHolder>(R.layout.item_country_large) {
        override fun fillData(rvHolder: RVHolder, position: Int, model: Country?) {
            val tvCode = rvHolder.getView<TextView>(R.id.tv_code)
            val tvName = rvHolder.getView<TextView>(R.id.tv_name)
            // The views are fetched before the null check, so a null model leaves whatever text
            // those views already hold.
            model ?: return
            // For example, code 86 is shown as "+86".
            tvCode.text = "+${model.code}"
            tvName.text = model.name
        }
    }
}
