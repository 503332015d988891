/*
 * Shows the user's saved receiving addresses in a pull-to-refresh list and lets them pick one, add
 * one, or edit and delete one. Loads and deletions go through AddressListViewModel, which reports
 * back through ResultListener callbacks. Each loaded result replaces the adapter's list and
 * decides whether the empty view is shown. Picking an address publishes it on
 * ActivationUtil.addressBeanLD and pops back, so the screen below reads the choice from that
 * shared LiveData. The list reloads on every onResume, so returning from the add or edit screen
 * shows current data.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ToastUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.network.bean.AddressBean
import com.ralranix.deviceactivation.ui.fragment.invoice.adapter.AddressAdapter
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.deviceactivation.ui.fragment.invoice.adapter.OnItemListener
import com.ralranix.deviceactivation.ui.fragment.invoice.dialog.InvoiceHandlerDialog
import com.ralranix.deviceactivation.ui.fragment.invoice.viewmodel.AddressListViewModel
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar
import com.ralranix.deviceactivation.widget.dialog.ActivationDialog

class ReceiveAddressListFragment : BaseFragment<AddressListViewModel>() {

    /**
     * Created once per fragment; its dataList survives reloads and is what the add button's limit
     * check counts.
     */
    private var mAddressAdapter = AddressAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_receive_address_list
    }

    override fun providerVMClass(): Class<AddressListViewModel> ?= AddressListViewModel::class.java

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<ActivationTopBar>(R.id.top_bar).setLeftImageListener { it.findNavController().popBackStack() }
        requireView().findViewById<TextView>(R.id.add_receive_address_btn).setOnClickListener {
            // The count comes from the last loaded list, not from the server; for example, with 10
            // addresses loaded the limit dialog shows instead of navigating.
            if(mAddressAdapter.dataList.size >= 10){
                //显示地址达到上限弹窗
                showTooMoreAddressDialog()
            }else{
                // A null bundle opens the add screen empty; the edit path reuses this destination
                // with an address_bean bundle.
                startNavigateNoOptions(it, R.id.navi_address_to_add, null)
            }
        }
        // Pull-to-refresh reruns the same load, and both of its callbacks clear the spinner.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            getAddressList()
        }
        initRvAddress()
    }

    /**
     * Dialog with a single right-hand button that only dismisses it; tapping outside does not
     * close it.
     */
    private fun showTooMoreAddressDialog() {
        ActivationDialog.Builder(requireContext())
            .setMessage(ResUtil.getString(R.string.address_max_count_message))
            .setCanceledOnTouchOutside(false)
            .setRightTextOnly().setRightText(ResUtil.getString(R.string.dialog_know))
            .setRightListener { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    override fun initData() {
        super.initData()
        initLoadingData()
    }

    override fun onResume() {
        super.onResume()
        //获取数据
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).post {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
            getAddressList()
        }

    }

    /**
     * The callbacks rely on the fragment's view still existing when they run, since each one looks
     * views up through requireView().
     */
    private fun getAddressList() {
        mViewModel?.getAddressList(object : ResultListener<List<AddressBean>>{
            override fun onResult(data: List<AddressBean>) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                // A mutable copy is stored because a successful delete later removes the item from
                // dataList in place.
                mAddressAdapter.dataList = data.toMutableList()
                mAddressAdapter.notifyDataSetChanged()
                if(mAddressAdapter.dataList.size == 0){
                    requireView().findViewById<ConstraintLayout>(R.id.address_empty_view).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<ConstraintLayout>(R.id.address_empty_view).visibility = View.GONE
                }
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                ToastUtils.showShort(errorMsg)
                // On error the empty view is shown, but the adapter keeps whatever items it held
                // before.
                requireView().findViewById<ConstraintLayout>(R.id.address_empty_view).visibility = View.VISIBLE
            }
        })
    }

    private fun initRvAddress() {
        requireView().findViewById<RecyclerView>(R.id.rv_address).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_address).addItemDecoration(ItemSpaceDecoration(16))
        requireView().findViewById<RecyclerView>(R.id.rv_address).adapter = mAddressAdapter
        // A row tap selects the address; the edit action opens the edit and delete dialog instead.
        mAddressAdapter.setOnItemClickListener(object : OnItemListener<AddressBean>{
            override fun onItemClick(bean: AddressBean, position: Int) {
                // The selection is set on the shared LiveData before popping, so the previous
                // screen already sees it when it resumes.
                ActivationUtil.addressBeanLD.value = bean
                requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController().popBackStack()
            }

            override fun onItemEdit(bean: AddressBean, position: Int) {
                showAddressEditDialog(bean)
            }
        })
    }

    /**
     * Edit opens the add screen with the bean under the "address_bean" key; delete sends the
     * bean's guid and, on success, updates the list locally without reloading from the server.
     */
    private fun showAddressEditDialog(bean:AddressBean) {
        InvoiceHandlerDialog(requireContext(), object : InvoiceHandlerDialog.InvoiceHandlerListener{
            override fun onEdit() {
                //跳转编辑界面
                val bundle = Bundle().apply {
                    putParcelable("address_bean", bean)
                }
                startNavigateNoOptions(requireView().findViewById<ActivationTopBar>(R.id.top_bar), R.id.navi_address_to_add, bundle)
            }

            override fun onDelete() {
                //删除地址
                mViewModel?.deleteAddress(bean.guid, object : ResultListener<Any>{
                    override fun onResult(data: Any) {
                        // Removes the first element equal to bean, then refreshes the rows and the
                        // empty view as after a load.
                        mAddressAdapter.dataList.remove(bean)
                        mAddressAdapter.notifyDataSetChanged()
                        if(mAddressAdapter.dataList.size == 0){
                            requireView().findViewById<ConstraintLayout>(R.id.address_empty_view).visibility = View.VISIBLE
                        }else{
                            requireView().findViewById<ConstraintLayout>(R.id.address_empty_view).visibility = View.GONE
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        // The message is the localized prefix followed directly by the server's
                        // error text.
                        ToastUtils.showShort(ResUtil.getString(R.string.invoice_delete_failed) + errorMsg)
                    }

                })
            }

        }).create().show()
    }

}
