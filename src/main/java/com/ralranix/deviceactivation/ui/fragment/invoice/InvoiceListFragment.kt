/*
 * Lists the user's saved invoices and lets them pick, edit, delete or add one. Each time the
 * screen resumes, and on pull-to-refresh, the view model fetches the list; each result replaces
 * the adapter's data and is also written to the local database. The adapter's dataList is the
 * shared state: the add button checks its size, a fetch replaces it, and a delete removes from it.
 * Picking an invoice publishes it through ActivationUtil.invoiceBeanLD and pops back, while
 * editing and adding both navigate to the same add destination.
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

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.db.ActivationDB
import com.ralranix.deviceactivation.network.bean.InvoiceBean
import com.ralranix.deviceactivation.ui.fragment.invoice.adapter.InvoiceListAdapter
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.deviceactivation.ui.fragment.invoice.adapter.OnItemListener
import com.ralranix.deviceactivation.ui.fragment.invoice.dialog.InvoiceHandlerDialog
import com.ralranix.deviceactivation.ui.fragment.invoice.dialog.InvoiceTypeSelectDialog
import com.ralranix.deviceactivation.ui.fragment.invoice.viewmodel.InvoiceListViewModel
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar
import com.ralranix.deviceactivation.widget.dialog.ActivationDialog

class InvoiceListFragment : BaseFragment<InvoiceListViewModel>() {
    override fun getLayoutId(): Int = R.layout.fragment_invoice_list

    override fun providerVMClass(): Class<InvoiceListViewModel> = InvoiceListViewModel::class.java

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<ActivationTopBar>(R.id.top_bar).
            setLeftImageListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    v.findNavController().popBackStack()
                }
            })
        requireView().findViewById<TextView>(R.id.add_invoice_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // At most 5 invoices may be stored
                if (mInvoiceAdapter.dataList.size >= 5) {
                    // With five or more invoices already listed, only the informational dialog
                    // appears and no navigation takes place.
                    showTooMoreInvoiceDialog()
                } else {
                    // No bundle is passed, so the add screen opens with neither an invoice to edit
                    // nor a preselected type.
                    startNavigateNoOptions(requireView().findViewById(R.id.add_invoice_btn), R.id.navi_invoice_to_add, null)
                }
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
                override fun onRefresh() {
                    LogUtils.d("setOnRefreshListener......")
                    // Pull-to-refresh runs the same fetch as onResume, and the spinner is cleared
                    // in that fetch's success or error callback.
                    getInvoiceList()
                }
            })
        initRvInvoice()
    }

    private fun showTooMoreInvoiceDialog() {
        // Builds a single-button dialog whose only action is dismissing itself, so the user stays
        // on the list.
        ActivationDialog.Builder(requireContext())
            .setMessage(ResUtil.getString(R.string.invoice_max_count_message))
            .setRightText(ResUtil.getString(R.string.dialog_know))
            .setRightTextOnly()
            .setRightListener { dialog, which ->
                dialog.dismiss()
            }
            .create().show()
    }

    override fun initData() {
        super.initData()
        initLoadingData()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            // Posting to the view queues the reload, so the list is fetched again each time the
            // screen resumes, including on return from the add or edit screen.
            post {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
                getInvoiceList()
            }
        }
    }

    private fun getInvoiceList() {
        mViewModel?.getInvoiceList(object : ResultListener<List<InvoiceBean>> {
            override fun onResult(data: List<InvoiceBean>) {
                // The safe call on view means that if the callback arrives after the view is gone,
                // the UI updates are skipped, but the adapter and the database are still updated.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                // A mutable copy is stored so that a later delete can remove the item in place
                // without fetching again.
                mInvoiceAdapter.dataList = data.toMutableList()
                ActivationDB.getDatabase().invoiceBeanDao.insertInvoices(data.toMutableList())
                mInvoiceAdapter.notifyDataSetChanged()
                // Checked after the notify, so an empty fetched list shows the empty view and any
                // other list hides it.
                if (mInvoiceAdapter.itemCount == 0) {
                    view?.findViewById<ConstraintLayout>(R.id.invoice_empty_view)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<ConstraintLayout>(R.id.invoice_empty_view)?.visibility = View.GONE
                }
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                // On error the previously shown list stays as it was; only the spinner stops.
                ToastUtils.showShort("$errorMsg")
            }
        })
    }

    /**
     * Created once with the fragment and reused whenever initRvInvoice attaches it to a
     * RecyclerView.
     */
    var mInvoiceAdapter: InvoiceListAdapter = InvoiceListAdapter()
    private fun initRvInvoice() {
        requireView().findViewById<RecyclerView>(R.id.rv_invoice).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_invoice).addItemDecoration(ItemSpaceDecoration(16))
        requireView().findViewById<RecyclerView>(R.id.rv_invoice).adapter = mInvoiceAdapter
        mInvoiceAdapter.setOnItemClickListener(object : OnItemListener<InvoiceBean> {
            override fun onItemClick(invoice: InvoiceBean, position: Int) {
                // The chosen invoice goes to the previous screen through shared LiveData, then
                // this screen pops itself off the back stack.
                ActivationUtil.invoiceBeanLD.value = invoice
                requireView().findViewById<ActivationTopBar>(R.id.top_bar).findNavController().popBackStack()
            }

            override fun onItemEdit(invoice: InvoiceBean, position: Int) {
                showInvoiceEditDialog(invoice)

            }
        })
    }

    private fun showInvoiceEditDialog(invoice: InvoiceBean) {
        InvoiceHandlerDialog(requireContext(), object : InvoiceHandlerDialog.InvoiceHandlerListener{
            override fun onEdit() {
                val bundle = Bundle()
                // The invoice is passed under "invoice_bean" to the same destination the add
                // button uses, so that screen receives the invoice to edit.
                bundle.putParcelable("invoice_bean", invoice)
                startNavigateNoOptions(requireView().findViewById<ActivationTopBar>(R.id.top_bar), R.id.navi_invoice_to_add, bundle)
            }

            override fun onDelete() {
                // Deletion happens on the server first; the local database row and the list entry
                // are removed only in the success callback.
                mViewModel?.deleteInvoice(invoice.guid, object : ResultListener<Any> {
                    override fun onResult(data: Any) {
                        ActivationDB.getDatabase().invoiceBeanDao.deleteInvoice(invoice.guid)
                        mInvoiceAdapter.dataList.remove(invoice)
                        mInvoiceAdapter.notifyDataSetChanged()
                        ToastUtils.showShort(R.string.invoice_delete_success)
                        // Recomputes the empty view after removal, so deleting the last invoice
                        // shows it.
                        if (mInvoiceAdapter.itemCount == 0) {
                            requireView().findViewById<ConstraintLayout>(R.id.invoice_empty_view).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.invoice_empty_view).visibility = View.GONE
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        // The server's message is appended directly to the localized failure text,
                        // and the list is left unchanged.
                        ToastUtils.showShort(ResUtil.getString(R.string.invoice_delete_failed) + errorMsg)
                    }

                })
            }
        }).create().show()
    }


    private fun showInvoiceTypeDialog() {
        InvoiceTypeSelectDialog(requireContext(), object : InvoiceTypeSelectDialog.InvoiceTypeListener{
            override fun selectInvoiceType(type: Int) {
                val bundle = Bundle()
                // The selected type travels under "invoice_type" to the same add destination,
                // unlike the add button, which passes no bundle.
                bundle.putInt("invoice_type", type)
                startNavigateNoOptions(requireView().findViewById(R.id.add_invoice_btn), R.id.navi_invoice_to_add, bundle)
            }
        }).create().show()
    }
}
