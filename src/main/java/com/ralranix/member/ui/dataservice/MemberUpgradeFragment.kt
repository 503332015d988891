package com.ralranix.member.ui.dataservice

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.member.R
import com.ralranix.member.base.BaseFragment
import com.ralranix.member.net.MobileAPI
import com.ralranix.member.net.data.DataServiceGradeList
import com.ralranix.member.net.data.PayInfo
import com.ralranix.member.util.ServiceMsgTranslateUtil
import com.ralranix.member.util.ToastUtils
import com.ralranix.member.util.executor.CloudTask
import com.ralranix.member.util.kit.KitUtil
import okhttp3.FormBody

class MemberUpgradeFragment : BaseFragment() {
    val TAG: String = javaClass.simpleName

    lateinit var gradeList: DataServiceGradeList
    lateinit var gradeListAdapter: GradeListAdapter

    lateinit var currentGradeGuid: String
    lateinit var api: IWXAPI


    override fun getLayoutId(): Int {
        return R.layout.fragment_member_upgrade
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            pop()
        }
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle(R.string.open_service_title)
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")


        gradeListAdapter = GradeListAdapter()
        // Selection mode value 3 comes from the selector; the pay task reads
        // singleSelectedPosition, so only one grade is expected to be chosen.
        gradeListAdapter.selector.setSelectMode(3)

        gradeListAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                val selector = gradeListAdapter.selector
                selector.toggle(position)
                if (selector.selectedCount > 0) {
                    // Paying needs both a selected grade and the agreement ticked; this listener
                    // and the checkbox listener each check the other condition.
                    requireView().findViewById<Button>(R.id.btn_pay).isEnabled =
                        requireView().findViewById<AppCompatCheckBox>(R.id.cb_agreement).isChecked
                } else {
                    requireView().findViewById<Button>(R.id.btn_pay).isEnabled = false
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemChildClick(view: View, position: Int) {

            }
        })

        // gradeList must be assigned before the view is created; a null lists throws here.
        gradeListAdapter.addNewData(gradeList.lists!!)

        requireView().findViewById<RecyclerView>(R.id.rv_grade_list).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_grade_list)
            .addItemDecoration(ItemSpaceDecoration(KitUtil.dp2px(12f)))
        requireView().findViewById<RecyclerView>(R.id.rv_grade_list).adapter = gradeListAdapter
    }

    override fun initListener() {
        requireView().findViewById<AppCompatCheckBox>(R.id.cb_agreement).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Mirrors the item-click rule: ticking the box enables paying only if a grade is
                // already selected.
                requireView().findViewById<Button>(R.id.btn_pay).isEnabled =
                    gradeListAdapter.selector.selectedCount > 0
            } else {
                requireView().findViewById<Button>(R.id.btn_pay).isEnabled = false
            }
        }

        requireView().findViewById<Button>(R.id.btn_pay).setOnClickListener {
            // Payment goes only through the WeChat app; without it, no order is created.
            if (api.isWXAppInstalled) {
                // Disabled while the order task runs so repeated taps cannot create more than one
                // order.
                requireView().findViewById<Button>(R.id.btn_pay).isEnabled = false
                object : CloudTask<PayInfo>() {
                    /**
                     * Runs off the main thread, so the order call and the pay call are blocking
                     * execute() calls made in sequence; the pay call needs the guid returned by
                     * the created order.
                     */
                    override fun run(): PayInfo? {
                        val selectedPos: Int = gradeListAdapter.selector.singleSelectedPosition
                        // Guards against no selection (a negative position) and against a position
                        // beyond the loaded list; either case ends in a null result.
                        if (selectedPos >= 0 && gradeList.lists!!.size > selectedPos) {

                            gradeListAdapter.getItem(selectedPos)?.guid?.let {
                                val accessToken = AccountManager.getInstance().user.accessToken
                                val requestBody = FormBody.Builder().add("grade_guid", it).build()
                                val execute = MobileAPI.vipService.createOrder(accessToken, requestBody).execute()
                                val orderInfo = execute.body()?.data
                                orderInfo?.let {
                                    val requestBodyPay = FormBody.Builder().add("guid", it.guid!!).build()
                                    val execute = MobileAPI.vipService.pay(accessToken, requestBodyPay).execute()
                                    // Returns from run() with the pay payload; if either response
                                    // body or its data is null, execution falls through to the
                                    // final null.
                                    return execute.body()?.data
                                }
                            }
                        }
                        return null
                    }

                    /**
                     * A null result means no order was placed; the button is re-enabled but
                     * nothing is shown to the user.
                     */
                    override fun onSuccess(payInfo: PayInfo?) {
                        payInfo?.let {
                            LogUtil.d(TAG, payInfo?.jsApi.toString())
                            val req = PayReq()
                            req.appId = "YOUR_WECHAT_APP_ID"
                            req.partnerId = payInfo.jsApi?.mchId
                            req.prepayId = payInfo.jsApi?.prepayId
                            req.nonceStr = payInfo.jsApi?.nonceStr
                            req.timeStamp = payInfo.jsApi?.timeStamp
                            // The package value stays fixed for app payments, and the remaining
                            // fields are copied from the server's jsApi payload unchanged.
                            req.packageValue = "Sign=WXPay"
                            req.sign = payInfo.jsApi?.paySign
                            api.sendReq(req)
                            // Leaves this screen as soon as the request is handed to WeChat; the
                            // payment result comes back through the WeChat callback, not here.
                            pop()
                        }
                        // Also runs after pop(), so re-enabling assumes the view still exists at
                        // that point.
                        requireView().findViewById<Button>(R.id.btn_pay).isEnabled = true
                    }

                    override fun onError(error: Throwable) {
                        super.onError(error)
                        requireView().findViewById<Button>(R.id.btn_pay).isEnabled = true
                        ToastUtils.showErrorToast(error.message ?: "")
                    }
                }.start()
            } else {
                ToastUtils.showErrorToast(R.string.not_install_wechat)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_show_agreement).setOnClickListener {
            val intent = Intent(activity, AgreementWebActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts on every resume, so returning to the screen runs a fresh countdown and can
        // overlap one still running.
        countDown()
    }

    // Counts down before the agreement checkbox becomes usable
    private fun countDown() {
        object : ProgressTask<Int, Boolean>() {

            override fun onTaskRun(): Boolean {
                // Eleven ticks from 10 down to 0, one second apart, so the checkbox unlocks after
                // about 11 seconds.
                for (i in 10 downTo 0) {
                    publishProgress(i)
                    Thread.sleep(1000)
                }
                return true
            }

            override fun onTaskProgress(progress: Int) {
                // The task outlives the fragment, so updates are skipped once it is detached.
                if (isAdded)
                    requireView().findViewById<TextView>(R.id.tv_count_down).setText(
                        "${progress}s"
                    )
            }

            override fun onTaskSuccess(result: Boolean) {
                if (isAdded) {
                    requireView().findViewById<TextView>(R.id.tv_count_down).setVisibility(View.INVISIBLE)
                    requireView().findViewById<TextView>(R.id.tv_read_agreement).isEnabled = true
                    requireView().findViewById<AppCompatCheckBox>(R.id.cb_agreement).isEnabled = true
                }
            }

            override fun onTaskError(error: Throwable) {
                super.onTaskError(error)
            }
        }.start()
    }

    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    class GradeListAdapter :
        XAdapter<DataServiceGradeList.ListsBean?, RVHolder>(R.layout.member_center_grade_item) {
        override fun fillData(rvHolder: RVHolder, position: Int, listsBean: DataServiceGradeList.ListsBean?) {
            val tvGradeName = rvHolder.getViewByID<TextView>(R.id.tv_grade_name)
            val tvGradeRights = rvHolder.getViewByID<TextView>(R.id.tv_grade_rights)
            val tvGradePrice = rvHolder.getViewByID<TextView>(R.id.tv_grade_price)
            val tvGradePriceUnit = rvHolder.getViewByID<TextView>(R.id.tv_grade_price_unit)
            listsBean?.let {
                // Items with a null function throw here; the id drives both the name and the
                // rights text.
                tvGradeName.text = ServiceMsgTranslateUtil.getVersionName(it.function!!.id)
                tvGradeRights.text = getRightsByID(it.function!!.id)
                tvGradePrice.text = it.price.toString()
                tvGradePriceUnit.text = "¥"
            }


        }
    }

    companion object {

        /**
         * Ids 1 to 3 map to fixed explanations; any other id is formatted into the unknown-version
         * text.
         */
        fun getRightsByID(id: Int): String {
            return when (id) {
                1 -> {
                    Res.getString(R.string.plane_version_explain)
                }
                2 -> {
                    Res.getString(R.string.mountain_version_explain)
                }
                3 -> {
                    Res.getString(R.string.full_version_explain)
                }
                else -> {
                    Res.getString(R.string.unknow_version_explain, id)
                }
            }
        }
    }
}
