/*
 * Collects a password for a chosen Wi-Fi network and asks the current device session to join it,
 * then follows the join until the device reports it is connected. initView shows the network's
 * SSID and starts with the connect button disabled, and a text watcher enables it once the
 * password has eight characters. A click hands the SSID and password to connectXStationWireless,
 * which shows a loading dialog and observes the view-model request. While started, the fragment is
 * registered on EventBus, and onUIChange takes the progress from the repository's wireless status
 * until that status closes both dialogs.
 */
package com.ralranix.geo.xstation.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.base.widget.dialog.OKDialog
import com.ralranix.cloud.util.RequestState
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.device.XStationSessionProxy
import com.ralranix.geo.xstation.device.model.DeviceDataRepo
import com.ralranix.geo.xstation.device.model.UiEvent
import com.ralranix.geo.xstation.model.Wifi
import com.ralranix.geo.xstation.ui.viewmodel.XStationViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XStationWirelessConnectDialogFragment : BaseDialogFragment() {

    private lateinit var backBtn: ImageButton
    private lateinit var connectTv: TextView
    private lateinit var subTitleTv: TextView
    private lateinit var passwordEt: EditText
    private lateinit var passwordCb: CheckBox
    /**
     * Must be assigned before initView, because the subtitle is read from it only there; if it
     * stays null, the subtitle is empty and the connect click does nothing.
     */
    var wifi: Wifi? = null
    /**
     * Invoked when the request reports SUCCESS; this dialog stays open until onUIChange sees the
     * connected status.
     */
    var connectXStationWirelessSuccessAction: (() -> Unit)? = null
    /**
     * Shared by connectXStationWireless, which shows it, and by the FAIL branch and onUIChange,
     * which dismiss it.
     */
    private val loadingDialog = LoadingDialog()
    private lateinit var xStationViewModel: XStationViewModel

    override fun getLayoutId(): Int {
        return R.layout.xstation_dialog_connect_xstation_wifi
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?,
    ) {

    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?,
    ) {
        setFullScreen(true)
        setTopBarVisible(false)
        backBtn = container.findViewById(R.id.xstation_btn_connect_wifi_back)
        connectTv = container.findViewById(R.id.xstation_tv_connect_wifi_connect)
        subTitleTv = container.findViewById(R.id.xstation_tv_connect_wifi_sub_title)
        passwordEt = container.findViewById(R.id.xstation_et_connect_xstation_wifi_password)
        passwordCb = container.findViewById(R.id.xstation_cb_connect_xstation_wifi_show_password)
        subTitleTv.text = wifi?.ssid
        // Disabled because the password field starts empty; only the text watcher below enables
        // it.
        connectTv.isEnabled = false
        connectTv.setTextColor(Color.parseColor("#FFCCF0CD"))
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?,
    ) {
        backBtn.setOnClickListener {
            dismiss()
        }
        connectTv.setOnClickListener {
            wifi?.apply {
                val ssid = this.ssid
                val password = passwordEt.text.toString()
                // return@setOnClickListener leaves the whole click handler, not just the apply
                // block, so no connection is started.
                if (password.isEmpty()) {
                    kit.showToast(getString(R.string.xstation_wireless_connect_password_empty))
                    return@setOnClickListener
                }

                connectXStationWireless(ssid, password)
            }
        }
        // The checkbox swaps the transformation method, so the password text itself never changes,
        // only how it is drawn.
        passwordCb.setOnCheckedChangeListener { button, b ->
            if (b) {
                //密码是可见的
                passwordEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                //当按钮未被选中时候的样式
                passwordEt.transformationMethod = PasswordTransformationMethod.getInstance()
            }

        }
        passwordEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The threshold is length 8, so seven characters keep the button disabled and the
                // dimmed color, and the eighth enables it.
                if (s == null || s.isEmpty() || s.length < 8) {
                    connectTv.isEnabled = false
                    connectTv.setTextColor(Color.parseColor("#FFCCF0CD"))
                } else {
                    //这里是密码最小长度 8
                    connectTv.isEnabled = true
                    connectTv.setTextColor(Color.parseColor("#FF00B405"))
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Puts the cursor back at the end after every edit.
                passwordEt.setSelection(s?.length ?: 0)
            }
        })
        // view!! relies on the fragment's view already existing when initListener runs.
        view!!.findViewById<Button>(R.id.btn_cancel)
                .setOnClickListener {
                        dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model is scoped to this fragment, so it lives only as long as the dialog does.
        xStationViewModel = ViewModelProviders.of(this).get(XStationViewModel
                ::class.java)

        super.onCreate(savedInstanceState)
    }

    /**
     * Becomes true only after the request succeeds, and onUIChange ignores all events until then.
     */
    private var isLinkingWifi = false
    private fun connectXStationWireless(ssid: String, password: String) {
        // With no session, nothing happens at all: no loading dialog, request or message.
        XStationSessionProxy.getInstance().session?.let {
            loadingDialog.setMessage(R.string
                    .xstation_network_setting_connecting_wireless)
            loadingDialog.show(fragmentManager)
            xStationViewModel.connectXStationWireless(it, ssid, password)
                    .observe(this, Observer {
                        // LOADING and null states change nothing, so the loading dialog stays up.
                        when (it?.state) {
                            RequestState.SUCCESS -> {
                                // The isAdded checks stop a late result from using the callback or
                                // the fragment manager once the fragment has been removed.
                                if(!isAdded){
                                    return@Observer
                                }
                                // The loading dialog is deliberately left open here so that
                                // onUIChange can keep rewriting its message.
                                isLinkingWifi = true
                                this.connectXStationWirelessSuccessAction?.invoke()
                            }
                            RequestState.FAIL -> {
                                if(!isAdded){
                                    return@Observer
                                }
                                loadingDialog.dismiss()
                                //连接wifi失败
                                OKDialog().setMessage(R.string.xstation_network_setting_wireless_connect_fail)
                                        .setOkText(R.string.xstation_text_ok)
                                        .show(fragmentManager)
                            }
                            RequestState.LOADING -> {
                            }
                            else -> {}
                        }

                    })

        }
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means status events reach onUIChange
        // only while the dialog is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * 设备状态变更时更新无线连接进度
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIChange(uiEvent: UiEvent) {

        // The event's own contents are not read; the current status is always taken from the
        // repository.
        val xStationStatus = DeviceDataRepo.getInstance().xstationStatusData
        xStationStatus.wirelessStatus.ssid?.let {ssid ->
            xStationStatus.wirelessStatus.status?.let {status ->
                if (!isLinkingWifi){
                    return
                }

                // The raw status text from the device becomes the loading message.
                loadingDialog.setMessage(status)

                // Both checks must hold: the exact status text compared here and a non-empty SSID.
                // Only then are the loading dialog and this dialog dismissed, so any other status
                // just updates the message.
                if ( status == "已连接" && ssid.isNotEmpty()) {
                    loadingDialog.dismiss()
                    dismiss()
                }
            }
        }
    }
}
