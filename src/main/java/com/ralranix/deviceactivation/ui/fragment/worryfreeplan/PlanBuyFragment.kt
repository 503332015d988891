/*
 * Shows the protection-plan price for the device held in ActivationUtil.mDeviceScanBean, collects
 * the user's invoice choice, invoice header and delivery address, and then pays through WeChat.
 * initView creates the WeChat API and wires the click handlers, and initData loads the price
 * through the view model and subscribes to three shared LiveData in ActivationUtil. The invoice
 * and address screens hand their choices back through ActivationUtil.invoiceBeanLD and
 * addressBeanLD, which land in this fragment's fields. The pay button turns those fields into a
 * SafeActivate request, and the prepay data it returns is sent to WeChat. The payment outcome
 * comes back separately through ActivationUtil.wxPayLiveData, which clearLiveData resets.
 */
package com.ralranix.deviceactivation.ui.fragment.worryfreeplan

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.network.bean.AddressBean
import com.ralranix.deviceactivation.network.bean.DeviceScanBean
import com.ralranix.deviceactivation.network.bean.InvoiceBean
import com.ralranix.deviceactivation.network.bean.SafeActivate
import com.ralranix.deviceactivation.network.bean.SafeGuardPrice
import com.ralranix.deviceactivation.network.bean.WxPayInfo
import com.ralranix.deviceactivation.ui.fragment.worryfreeplan.dialog.InvoiceSelectDialog
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar
import com.ralranix.deviceactivation.wxapi.WXConstants

class PlanBuyFragment : BaseFragment<PlanBuyViewModel>() {

    /**
     * Cached on the fragment instance, so when the view is rebuilt (for example after returning
     * from the invoice or address screen) initData redraws from the cache instead of asking the
     * view model again.
     */
    private var safeGuardPrice: SafeGuardPrice? = null

    /**
     * Set only from the InvoiceSelectDialog callback and read by updateInvoiceView and the pay
     * handler; those two only handle 0 and 1, so any other value leaves the invoice fields of the
     * request unset.
     */
    private var invoiceSelectIndex = 0// 0 无需发票 1 需要发票

    /**
     * Filled by the invoiceBeanLD observer; required at pay time only when invoiceSelectIndex is
     * 1.
     */
    private var invoiceBean: InvoiceBean? = null
    /**
     * Filled by the addressBeanLD observer; required at pay time only for an invoice that is not
     * ordinary.
     */
    private var addressBean: AddressBean? = null
    /**
     * Assigned in initView, so the pay handler and anything else that uses api may only run after
     * initView.
     */
    private lateinit var api: IWXAPI

    override fun getLayoutId(): Int = R.layout.fragment_plan_buy

    override fun providerVMClass(): Class<PlanBuyViewModel> = PlanBuyViewModel::class.java

    override fun initView(view: View) {
        super.initView(view)
        // The app is registered with the same APP_ID that each PayReq below carries, before any
        // request is sent.
        api = WXAPIFactory.createWXAPI(activity, WXConstants.APP_ID, true)
        api.registerApp(WXConstants.APP_ID)

        val topBar: ActivationTopBar = requireView().findViewById(R.id.top_bar)
        topBar.setLeftImageListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.findNavController().popBackStack()
            }
        })
        val invoiceSelectLayout: LinearLayout = requireView().findViewById(R.id.invoice_select_layout)
        invoiceSelectLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showInvoiceSelectDialog()
            }

        })

        val inVoiceHeadSelect: LinearLayout = requireView().findViewById(R.id.invoice_head_select_layout)
        inVoiceHeadSelect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The invoice screen returns its choice through ActivationUtil.invoiceBeanLD, not
                // through a navigation result.
                startNavigateNoOptions(v, R.id.navi_planbuy_to_invoice, null)
            }
        })

        val getPaperInvoiceLayout: ConstraintLayout = requireView().findViewById(R.id.get_paper_invoice_layout)
        getPaperInvoiceLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This row is visible only for a special invoice (see updateInvoiceInfo), and the
                // chosen address comes back through ActivationUtil.addressBeanLD.
                startNavigateNoOptions(v, R.id.navi_planbuy_to_address, null)
            }
        })

        val wechatPayButton: FrameLayout = requireView().findViewById(R.id.wechat_pay_btn)
        wechatPayButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Checked before any validation so no order is created when WeChat cannot take the
                // payment.
                if (!api.isWXAppInstalled) {
                    ToastUtils.showShort(R.string.uninstall_wechat)
                    return
                }
                val deviceScanBean = ActivationUtil.mDeviceScanBean
                // Both the serial number and the activation code must be non-empty, because both
                // are copied into the request.
                if (deviceScanBean == null || deviceScanBean.serial_number.isEmpty() || deviceScanBean.activate_code.isEmpty()
                ) {
                    ToastUtils.showShort(R.string.activate_data_error)
                    return
                }
                val safeActivate = SafeActivate()
                safeActivate.serialNumber = deviceScanBean.serial_number
                safeActivate.activateCode = deviceScanBean.activate_code
                // Mapping: index 0 gives invoiceType "1" with an empty addressGuid and no
                // invoiceGuid; index 1 with an ordinary invoice gives invoiceType "1", the invoice
                // guid and an empty addressGuid; index 1 with any other invoice gives invoiceType
                // "0", the invoice guid and the address guid. The handler stops with a toast if
                // that invoice or address has not been chosen yet.
                if (invoiceSelectIndex == 0) {
                    safeActivate.invoiceType = "1"
                    safeActivate.addressGuid = ""
                } else if (invoiceSelectIndex == 1) {
                    if (invoiceBean == null) {
                        ToastUtils.showShort(R.string.please_select_invoice)
                        return
                    }
                    safeActivate.invoiceGuid = invoiceBean!!.guid
                    if (invoiceBean!!.isOrdinaryInvoice()) {
                        safeActivate.invoiceType = "1"
                        safeActivate.addressGuid = ""
                    } else {
                        safeActivate.invoiceType = "0"
                        if (addressBean == null) {
                            ToastUtils.showShort(R.string.please_select_receive_address)
                            return
                        }
                        safeActivate.addressGuid = addressBean!!.guid
                    }
                }
                // 下一步后随着支付回调，跳转到支付结果页面
                mViewModel?.bugSafeAndActivate(safeActivate, object : ResultListener<WxPayInfo> {
                    override fun onResult(data: WxPayInfo) {
                        LogUtils.d("data " + data)
                        val request = PayReq()
                        request.appId = WXConstants.APP_ID
                        request.partnerId = data.mchId
                        request.prepayId = data.prepayId
                        request.nonceStr = data.nonceStr
                        // PayReq takes every field as a string, so the numeric timestamp is
                        // converted here.
                        request.timeStamp = data.timeStamp.toString()
                        // A fixed package value that WeChat app payments expect alongside the
                        // server-provided paySign.
                        request.packageValue = "Sign=WXPay"
                        request.sign = data.paySign
                        api.sendReq(request)
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        ToastUtils.showShort(ResUtil.getString(R.string.wechat_pay_error) + " " + errorMsg)
                    }

                })
            }
        })

        // Draws the invoice section for the current index, which is 0 (no invoice) on first
        // display.
        updateInvoiceView()
    }


    override fun initData() {
        super.initData()
        val deviceBean = ActivationUtil.mDeviceScanBean
        // Without a scanned serial number there is nothing to price or activate, so the page
        // closes itself.
        if (deviceBean == null || deviceBean.serial_number.isEmpty()) {
            val topBar: ActivationTopBar = requireView().findViewById(R.id.top_bar)
            topBar.findNavController().popBackStack()
            return
        }
        initLoadingData()
        // The price is requested only when no earlier response is cached; the callback stores it
        // and draws the view.
        if (safeGuardPrice == null) {
            mViewModel?.getSafeGuardPrice(ActivationUtil.mDeviceScanBean!!.serial_number,
                object : ResultListener<SafeGuardPrice> {
                    override fun onResult(data: SafeGuardPrice) {
                        safeGuardPrice = data
                        updateView(data, ActivationUtil.mDeviceScanBean!!)
                    }

                    override fun onError(errorCode: Int, errorMsg: String) {
                        ToastUtils.showShort(errorMsg)
                    }
                })
        } else {
            updateView(safeGuardPrice!!, ActivationUtil.mDeviceScanBean!!)
        }
        // Bound to viewLifecycleOwner, so the observer is registered again on each new view;
        // LiveData then delivers its latest value, which is how an invoice picked on the invoice
        // screen appears here on return.
        ActivationUtil.invoiceBeanLD.observe(viewLifecycleOwner,
            object : Observer<InvoiceBean> {
                override fun onChanged(t: InvoiceBean?) {
                    LogUtils.d("invoice " + t)
                    invoiceBean = t
                    updateInvoiceInfo(t!!)
                }
            })

        ActivationUtil.addressBeanLD.observe(viewLifecycleOwner,
            object : Observer<AddressBean?> {
                override fun onChanged(t: AddressBean?) {
                    // A null address is ignored, so a previously chosen address stays in place.
                    if (t == null) {
                        return
                    }
                    addressBean = t
                    updateAddressView()
                }
            })

        // Carries the WeChat payment response; a null value, as set by clearLiveData, is skipped
        // so no stale result is acted on.
        ActivationUtil.wxPayLiveData.observe(viewLifecycleOwner, object : Observer<BaseResp> {
            override fun onChanged(t: BaseResp?) {
                if (t == null) {
                    return
                }
                if (t.errCode == BaseResp.ErrCode.ERR_OK) {
                    ToastUtils.showShort(ResUtil.getString(R.string.wechat_pay_success))
                    // The top bar is only the anchor view that startNavigateNoOptions navigates
                    // from.
                    startNavigateNoOptions(requireView().findViewById(R.id.top_bar), R.id.navi_planbuy_to_success, null)
                } else if (t.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    ToastUtils.showShort(R.string.cancel_pay)
                } else {
                    ToastUtils.showShort(ResUtil.getString(R.string.wechat_pay_error) + "，" + t.errCode)
                }
            }

        })
    }

    /**
     * Does nothing until an address has been chosen; otherwise it fills the address card and shows
     * the default tag only for a default address.
     */
    private fun updateAddressView() {
        if (addressBean != null) {
            val addressInfoLayout: ConstraintLayout = requireView().findViewById(R.id.address_info_layout)
            addressInfoLayout.visibility = View.VISIBLE
            val phoneName: TextView = requireView().findViewById(R.id.tv_name_and_phone)
            // Name and phone, and below that area and street, are joined with no separator.
            phoneName.text = addressBean!!.name + addressBean!!.phone
            val address: TextView = requireView().findViewById(R.id.tv_address)
            address.text = addressBean!!.area_name + addressBean!!.area_address
            if (addressBean!!.default) {
                val defaultText: TextView = requireView().findViewById(R.id.default_address_text)
                defaultText.visibility = View.VISIBLE
            } else {
                val defaultText: TextView = requireView().findViewById(R.id.default_address_text)
                defaultText.visibility = View.GONE
            }
        }
    }

    /**
     * Fills the invoice card from the chosen invoice. invoice_type 0 styles it as ordinary and
     * shows only the electronic delivery row; 1 styles it as special and shows only the paper row,
     * which leads to the address screen. Any other value keeps the styling and rows from before.
     */
    private fun updateInvoiceInfo(invoiceBean: InvoiceBean) {
        val companyNameText: TextView = requireView().findViewById(R.id.invoice_company_name)
        companyNameText.text = invoiceBean.header
        val invoiceType: TextView = requireView().findViewById(R.id.invoice_type)
        invoiceType.visibility = View.VISIBLE
        val companyIdText: TextView = requireView().findViewById(R.id.invoice_company_id)
        companyIdText.visibility = View.VISIBLE
        companyIdText.text = ResUtil.getString(R.string.company_id, invoiceBean.taxpayer_no)
        val allLayout: LinearLayout = requireView().findViewById(R.id.invoice_all_layout)
        allLayout.visibility = View.VISIBLE
        when (invoiceBean.invoice_type) {
            0 -> {// 普票
                val invoiceType: TextView = requireView().findViewById(R.id.invoice_type)
                invoiceType.text = ResUtil.getString(R.string.general_invoice)
                val invoiceType1: TextView = requireView().findViewById(R.id.invoice_type)
                invoiceType1.setBackgroundResource(R.drawable.ordinary_invoice_bg)
                val invoiceType2: TextView = requireView().findViewById(R.id.invoice_type)
                invoiceType2.setTextColor(ResUtil.getColor(R.color.ordinary_invoice_type))
                val invoiceMethod: TextView = requireView().findViewById(R.id.get_invoice_method)
                invoiceMethod.text = ResUtil.getString(R.string.electronic_invoice)// 需要发票，选择普票的时候，只具有发送电子发票的能力
                val getElectricInvoiceLayout: ConstraintLayout = requireView().findViewById(R.id.get_electric_invoice_layout)
                getElectricInvoiceLayout.visibility = View.VISIBLE
                val getPaperInvoiceLayout: ConstraintLayout = requireView().findViewById(R.id.get_paper_invoice_layout)
                getPaperInvoiceLayout.visibility = View.GONE
            }
            1 -> {// 专票
                val invoiceType: TextView = requireView().findViewById(R.id.invoice_type)
                invoiceType.text = ResUtil.getString(R.string.vat_invoice)
                val invoiceType1: TextView = requireView().findViewById(R.id.invoice_type)
                invoiceType1.setBackgroundResource(R.drawable.special_invoice_bg)
                val invoiceType2: TextView = requireView().findViewById(R.id.invoice_type)
                invoiceType2.setTextColor(ResUtil.getColor(R.color.special_invoice_type))
                val invoiceMethod: TextView = requireView().findViewById(R.id.get_invoice_method)
                invoiceMethod.text = ResUtil.getString(R.string.paper_invoice)
                val getElectricInvoiceLayout: ConstraintLayout = requireView().findViewById(R.id.get_electric_invoice_layout)
                getElectricInvoiceLayout.visibility = View.GONE
                val getPaperInvoiceLayout: ConstraintLayout = requireView().findViewById(R.id.get_paper_invoice_layout)
                getPaperInvoiceLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fills the plan validity and the price, which is shown as the yuan sign followed by
     * data.price, plus the device image, model name and serial number.
     */
    private fun updateView(data: SafeGuardPrice, deviceScanBean: DeviceScanBean) {
        val time: TextView = requireView().findViewById(R.id.time_text)
        time.text = ResUtil.getString(R.string.plan_period_of_validity, data.safeguard_time)
        val price: TextView = requireView().findViewById(R.id.price_text)
        price.text = "￥" + data.price
        Glide.with(requireActivity()).load(deviceScanBean.pic).centerCrop()
            .into(requireView().findViewById<ImageView>(R.id.device_image))
        val name: TextView = requireView().findViewById(R.id.device_name)
        name.text = deviceScanBean.model_name
        val serial: TextView = requireView().findViewById(R.id.device_serial)
        serial.text = ResUtil.getString(R.string.serial_number_info, deviceScanBean.serial_number)
    }

    /**
     * The dialog opens on the current choice; picking an option stores it and redraws the invoice
     * section, but the chosen invoice and address are kept.
     */
    private fun showInvoiceSelectDialog() {
        InvoiceSelectDialog(
            requireContext(), invoiceSelectIndex,
            object : InvoiceSelectDialog.InvoiceSelectListener {
                override fun selectInvoice(type: Int) {
                    invoiceSelectIndex = type
                    updateInvoiceView()
                }
            }).create().show()
    }

    /**
     * The phone field is refilled from the current user on every redraw. Index 0 hides the invoice
     * header block and index 1 shows it.
     */
    private fun updateInvoiceView() {
        val phone: TextView = requireView().findViewById(R.id.invoice_phone_edit)
        phone.text = ActivationUtil.mUser.mobile

        if (invoiceSelectIndex == 0) {
            val invoiceHeadLayout: LinearLayout = requireView().findViewById(R.id.invoice_head_layout)
            invoiceHeadLayout.visibility = View.GONE
            val invoiceText: TextView = requireView().findViewById(R.id.invoice_text)
            invoiceText.text = ResUtil.getString(R.string.no_need_invoice)
        } else if (invoiceSelectIndex == 1) {
            val invoiceHeadLayout: LinearLayout = requireView().findViewById(R.id.invoice_head_layout)
            invoiceHeadLayout.visibility = View.VISIBLE
            val invoiceText: TextView = requireView().findViewById(R.id.invoice_text)
            invoiceText.text = ResUtil.getString(R.string.need_invoice)
        }
    }

    /**
     * Hides the keyboard so it does not stay open after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideSoftInput()
    }

    /**
     * Clears the last payment response so an observer registered later receives null, which
     * initData's observer ignores, instead of replaying an old success and navigating again.
     */
    override fun clearLiveData() {
        super.clearLiveData()
        ActivationUtil.wxPayLiveData.value = null
    }
}
