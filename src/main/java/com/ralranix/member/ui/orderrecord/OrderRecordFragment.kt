/*
 * Lists the user's purchase orders and their payment status. initView attaches an OrderListAdapter
 * to the RecyclerView, and onResume calls loadData so the list is fetched again each time the
 * fragment comes back to the foreground. The CloudTask requests the order list with the user's
 * access token. onSuccess then replaces the adapter's contents or shows the empty-order
 * placeholder. onError shows a retry page and passes the error to handler, which can reload after
 * a re-login. OrderListAdapter binds each order's type, name, price, time, number and status to
 * one row.
 */
package com.ralranix.member.ui.orderrecord

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.member.R
import com.ralranix.member.base.BaseFragment
import com.ralranix.member.net.MobileAPI
import com.ralranix.member.net.data.OrderRecordInfo
import com.ralranix.member.util.ServiceMsgTranslateUtil
import com.ralranix.member.util.executor.CloudTask
import com.ralranix.member.util.extension.handler
import com.ralranix.member.util.kit.KitUtil
import kotlinx.android.synthetic.main.fragment_services_order_record.*

class OrderRecordFragment : BaseFragment() {
    // Set in initView. onSuccess depends on it already being set when it clears and refills the
    // list.
    lateinit var adapter: OrderListAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_services_order_record
    }

    override fun initView(savedInstanceState: Bundle?) {
        topbar.run {
            addLeftBackImageButton().setOnClickListener { pop() }
            setTitle(R.string.buy_record_title)
        }
        adapter = OrderListAdapter()
        rv_list.apply {
            layoutManager = LinearLayoutManager(this@OrderRecordFragment.context)
            // Puts a 10 dp gap between rows, converted to pixels by KitUtil.dp2px.
            addItemDecoration(ItemSpaceDecoration(KitUtil.dp2px(10f)))
            // The fragment-qualified name is needed because, inside apply, a bare adapter means
            // the RecyclerView's own property.
            adapter = this@OrderRecordFragment.adapter
        }
    }

    override fun onResume() {
        super.onResume()

        // Because this runs on every resume, the list refreshes after the user returns from
        // another screen.
        loadData()
    }

    private fun loadData() {
        empty_page.show(true)
        object : CloudTask<List<OrderRecordInfo>?>() {
            override fun run(): List<OrderRecordInfo>? {
                // A missing body becomes an empty list, so this case ends in the empty-order
                // placeholder instead of an error.
                return MobileAPI.getVipService()
                    .getOrderRecordList(AccountManager.getInstance().user.accessToken)
                    .execute().body()?.data ?: emptyList()
            }

            override fun onSuccess(data: List<OrderRecordInfo>?) {
                // Only the view is checked here, not isAdded. A response that arrives after the
                // view is gone is ignored.
                if (this@OrderRecordFragment.view == null) return
                empty_page.hide()
                // Cleared before adding so that repeated loads from onResume or retry replace rows
                // instead of appending duplicates.
                adapter.clear()
                if (data == null || data.isEmpty()) {
                    fl_empty_order.visibility = View.VISIBLE
                }else{
                    fl_empty_order.visibility = View.GONE
                    adapter.addNewData(data)
                }
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                if (this@OrderRecordFragment.view == null) return
                handler(error, childFragmentManager, object : IReLoginCallBack {
                    override fun onSuccess() {
                        // The re-login can finish after the view is destroyed, so the check is
                        // repeated before reloading.
                        if (this@OrderRecordFragment.view == null) return
                        empty_page.hide()
                        loadData()
                    }

                    override fun onError(p0: Throwable) {
                    }

                    override fun onCancelled() {
                    }
                })
                // Retry hides this page and calls loadData again with a fresh request.
                empty_page
                    .show(
                        false,
                        Res.getString(R.string.load_data_failed),
                        error.message,
                        Res.getString(R.string.click_retry)
                    ) {
                        empty_page.hide()
                        loadData()
                    }
            }
        }.start()
    }

    // Consumes the back press and pops this fragment.
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    // Binds one order per row from services_order_record_item. When model is null, every view
    // keeps its previous text.
    class OrderListAdapter : XAdapter<OrderRecordInfo, RVHolder>(R.layout.services_order_record_item) {
        override fun fillData(rvHolder: RVHolder, position: Int, model: OrderRecordInfo?) {
            rvHolder.getView<TextView>(R.id.tv_service_type).let {
                model?.let { data ->
                    it.text = ServiceMsgTranslateUtil.translateOrderType(data.type_name!!)
                }
            }
            rvHolder.getView<TextView>(R.id.tv_grade_name).let {
                model?.let { data ->
                    it.text = ServiceMsgTranslateUtil.translateOrderName(data.name!!)
                }
            }
            // The fee is shown unformatted through toString, with the currency sign set in its own
            // view.
            model?.let { rvHolder.getView<TextView>(R.id.tv_price).text = it.total_fee.toString() }
            model?.let { rvHolder.getView<TextView>(R.id.tv_time).text = it.updated_at }
            model?.let { rvHolder.getView<TextView>(R.id.tv_order_number).text = it.order_number }
            model?.let { rvHolder.getView<TextView>(R.id.tv_price_unit).text = "¥ " }
            rvHolder.getView<TextView>(R.id.tv_status).let {
                model?.let { data ->
                    when (data.status) {
                        1 -> it.text = Res.getString(R.string.str_paid)
                        2 -> it.text = Res.getString(R.string.str_canceled)
                        else -> it.text = Res.getString(R.string.not_pay)
                    }
                }
            }
        }
    }
}
