/*
 * Shows a full-screen dialog that lists the wireless networks the station session reports and lets
 * the user connect to, forget or disconnect from them. getXStationWirelesses is the one path for
 * list data: it asks XStationViewModel for available networks, removes the one DeviceDataRepo
 * reports as connected, and hands the rest to XStationWifiAdapter. Connect, forget and disconnect
 * requests also go through the view model, and each reports LOADING, SUCCESS or FAIL to an
 * Observer tied to this fragment. Connection state arrives separately as EventBus UiEvents between
 * onStart and onStop, and onUIChange re-reads DeviceDataRepo on each one. The fields connectSsid,
 * connectingWireless, wirelessStartConnectTime and isLinkingWifi carry a pending connect from the
 * request to those later events.
 */
package com.ralranix.geo.xstation.ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.xa.kit.widget.item.SwitchSaoItem
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.GridSpacingItemDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWirelessConnect
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWirelessDisConnect
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWirelessForget
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.device.XStationSessionProxy
import com.ralranix.geo.xstation.device.model.DeviceDataRepo
import com.ralranix.geo.xstation.device.model.UiEvent
import com.ralranix.geo.xstation.model.Wifi
import com.ralranix.geo.xstation.ui.adapter.XStationWifiAdapter
import com.ralranix.geo.xstation.ui.viewmodel.XStationViewModel
import kotlinx.android.synthetic.main.xstation_wireless_dialog_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XStationWirelessDialogFragment : BaseDialogFragment() {
    /**
     * Assigned in onCreate before super.onCreate; every request in this dialog goes through it.
     */
    private lateinit var xStationViewModel: XStationViewModel
    private lateinit var wifiAdapter: XStationWifiAdapter
    /**
     * Starts at construction time and is reset to the current time after each switch change.
     */
    private var lastClickTime = System.currentTimeMillis()
    /**
     * Mirrors the switch; the connected-network row is only re-shown from status events while this
     * is true.
     */
    private var wifiSwitchButtonStatus = false
    /**
     * -1 means no connect is pending. A successful connect request stamps the time, and onUIChange
     * measures a 30 000 ms window from it.
     */
    private var wirelessStartConnectTime = -1L
    /**
     * Stamped when the user confirms the disconnect dialog.
     */
    private var wirelessStartDisconnectTime = -1L

    /**
     * SSID of the last requested connection, matched against the SSID that DeviceDataRepo reports;
     * empty until a connect succeeds.
     */
    private var connectSsid = ""
    /**
     * showWirelessStatue sets this and hideWirelessStatue clears it, so it also tracks whether the
     * connected row is visible. Switching off only starts a disconnect while it is true.
     */
    private var connectingWireless = false
    /**
     * True from when linkingLoadingDialog is shown for a saved network until the request fails or
     * onUIChange sees connectSsid reported as connected.
     */
    private var isLinkingWifi = false

    /**
     * One instance, reused for every saved-network connect and dismissed from two places: the FAIL
     * branch and onUIChange.
     */
    private val linkingLoadingDialog = LoadingDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        xStationViewModel = ViewModelProviders.of(this).get(XStationViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.xstation_wireless_dialog_fragment
    }

    /**
     * Sets up the refresh header texts, a vertical list with spacing, and the adapter. The adapter
     * must exist before initWirelessStatus, because its list request writes into wifiAdapter.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        setFullScreen(true)
        setTopBarVisible(false)
        val bgaRefreshViewHolder = BGANormalRefreshViewHolder(context, false).apply {
            setPullDownRefreshText(getString(R.string.xstation_home_pull_down_to_refresh))
            setRefreshingText(getString(R.string.xstation_home_refreshing))
            setReleaseRefreshText(getString(R.string.xstation_home_release_to_refresh))

        }
        xstation_vg_wireless_refresh.setRefreshViewHolder(bgaRefreshViewHolder)

        xstation_rcv_wireless.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val dimensSize =
            uiHelper.getDimens(R.dimen.base_dimen_item_divider_small).toInt()

        val mItemDecoration = GridSpacingItemDecoration(8, dimensSize, true)
        xstation_rcv_wireless.addItemDecoration(mItemDecoration)

        wifiAdapter = XStationWifiAdapter()
        xstation_rcv_wireless.adapter = wifiAdapter

        initWirelessStatus()
    }

    /**
     * Seeds the switch from the cached device status. The switch is turned on only when the SSID
     * is non-empty and the status equals "已连接"; otherwise the layout's default state stays.
     */
    private fun initWirelessStatus() {
        getXStationWirelesses()
        val xboxStatusData = DeviceDataRepo.instance.xstationStatusData
        val currentConnectedSSID = xboxStatusData.wirelessStatus.ssid
        val status = xboxStatusData.wirelessStatus.status
        // Example: ssid "HomeNet" with status "已连接" turns the switch on and shows "HomeNet". A
        // null SSID or any other status leaves everything unchanged.
        if (!currentConnectedSSID.isNullOrEmpty() && status == "已连接") {
            xstation_switch_wireless.checked = true
            wifiSwitchButtonStatus = true
            xstation_tv_wireless_connected_ssid.text = currentConnectedSSID
            xstation_vg_wireless_refresh.visibility = View.VISIBLE
            // This also sets connectingWireless, so turning the switch off afterwards opens the
            // disconnect confirmation.
            showWirelessStatue(currentConnectedSSID, status)
        }

    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        xstation_btn_wireless_back.setOnClickListener {
            dismiss()
        }
        xstation_switch_wireless.setSwitchChangedAction {
            if (lastClickTime - System.currentTimeMillis() < 500) {
                // The new checked state is recorded first; whether it is shown again on status
                // events depends on this field.
                wifiSwitchButtonStatus = it.checked
                if (!wifiSwitchButtonStatus) {
                    // Switching off while connected forces the switch back on until the user
                    // confirms. Switching off with nothing connected only records the state.
                    if (connectingWireless) {
                        it.checked = true
                        onDisconnectXStationWireless(it)
                    }
                } else {
                    // Switching on reloads the list and makes the list and the SSID text visible.
                    getXStationWirelesses()
                    xstation_vg_wireless_refresh.visibility = View.VISIBLE
                    xstation_tv_wireless_connected_ssid.visibility = View.VISIBLE
                }
            }
            lastClickTime = System.currentTimeMillis()
        }
        // Pull-down refresh reloads the list; load-more returns false and so never starts.
        xstation_vg_wireless_refresh.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                getXStationWirelesses()
            }

            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }
        })

        // A long press is consumed by returning true; child clicks do nothing.
        wifiAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemLongClick(itemView: View, position: Int): Boolean {
                return true
            }

            override fun onItemChildClick(itemView: View, position: Int) {

            }

            override fun onItemClick(itemView: View, position: Int) {
                val item = wifiAdapter.getItem(position)
                // getItem can return null, so a tap with no item at that position is ignored.
                if (item != null) {
                    openWirelessMenus(item)
                }
            }
        })

    }

    private fun onDisconnectXStationWireless(item: SwitchSaoItem) {
        var manager = activity?.supportFragmentManager
        // When the fragment has no activity, no dialog appears and the switch stays checked, as
        // set in the switch handler.
        if (manager != null)
            newDisconnectXStationWirelessDialog(item, manager)
    }

    private fun newDisconnectXStationWirelessDialog(item: SwitchSaoItem, fm: FragmentManager) {
        YesNoDialog()
            .setTitle(R.string.xstation_text_disconnect_wireless_connection)
            .setMessage(R.string.xstation_text_confirm_to_disconnect_the_wireless)
            .setYesText(R.string.base_button_ok)
            .setOnYesClick {
                // The switch is unchecked only when the disconnect request reports SUCCESS, not
                // here.
                disconnectXStationWifi(item)
                wirelessStartDisconnectTime = System.currentTimeMillis()
            }
            .setNoText(R.string.base_button_cancel)
            .setOnNoClick {
                // Cancelling keeps the switch on, so it still matches the live connection.
                item.checked = true
            }
            .show(fm)
    }

    private fun openWirelessMenus(wifi: Wifi) {

        // Saved networks get a two-button dialog: link reuses the stored password, with null
        // becoming "", and the other button forgets the network. Unsaved networks open the entry
        // dialog.
        if (wifi.isRem) {
            YesNoDialog()
                .setTitle(wifi.ssid)
                .setMessage(R.string.xstation_text_wifi_had_saved)
                .setYesText(R.string.xstation_text_link)
                .setOnYesClick {
                    val ssid = wifi.ssid
                    val password = wifi.password ?: ""
                    connectXStationWireless(ssid, password)
                }
                .setNoText(R.string.xstation_text_forgot_password)
                .setOnNoClick {
                    forgetXBoxWifi(wifi.ssid)
                }
                .show(fragmentManager)
        } else {
            onConnectWireless(wifi)
        }
    }

    private fun onConnectWireless(it: Wifi) {
        val fragment = XStationWirelessConnectDialogFragment()
        fragment.wifi = it
        // Throws when the fragment has no FragmentManager, before the dialog is shown.
        var manager = fragmentManager ?: throw NullPointerException()
        fragment.show(manager)
        // The callback is attached after show. It marks the same pending connect as
        // connectXStationWireless does, but without isLinkingWifi or the loading dialog, and
        // reloads the list through kit.runDelay with 1000.
        fragment.connectXStationWirelessSuccessAction = {
            wirelessStartConnectTime = System.currentTimeMillis()
            connectingWireless = true
            connectSsid = it.ssid
            kit.runDelay({
                getXStationWirelesses()
            }, 1000)
        }
    }

    /**
     * With no session nothing happens and no dialog is shown. The loading dialog stays up through
     * SUCCESS and closes on FAIL or when onUIChange sees ssid reported as connected.
     */
    private fun connectXStationWireless(ssid: String, password: String) {
        val xboxSession = XStationSessionProxy.getInstance().session
        if (xboxSession != null) {
            isLinkingWifi = true
            linkingLoadingDialog.setMessage(R.string.xstation_network_setting_connecting_wireless)
            linkingLoadingDialog.show(fragmentManager)
            xStationViewModel.connectXStationWireless(xboxSession, ssid, password).observe(
                this,
                object : Observer<RequestResult<XStationWirelessConnect>> {
                    override fun onChanged(value: RequestResult<XStationWirelessConnect>?) {
                        when (value?.state) {
                            RequestState.SUCCESS -> {
                                // Results that arrive after the fragment is detached skip the
                                // state and view updates that follow.
                                if (!isAdded) return
                                wirelessStartConnectTime = System.currentTimeMillis()
                                connectingWireless = true
                                connectSsid = ssid
                                kit.runDelay({
                                    getXStationWirelesses()
                                }, 1000)
                            }
                            RequestState.FAIL -> {
                                if (!isAdded) return
                                isLinkingWifi = false
                                if (linkingLoadingDialog.isAdded) {
                                    linkingLoadingDialog.dismiss()
                                }
                                var text = getString(R.string.xstation_network_setting_wireless_connect_fail)
                                kit.showToast(text)
                            }
                            else -> {

                            }
                        }
                    }
                })
        }
    }

    /**
     * Starting the refresh calls the delegate, which requests the list.
     */
    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        xstation_vg_wireless_refresh.beginRefreshing()
    }

    override fun onStart() {
        super.onStart()
        // Events are received only between onStart and onStop. Because onUIChange re-reads
        // DeviceDataRepo instead of the event, a missed event is made up by the next one.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIChange(uiEvent: UiEvent) {
        val xboxStatusData = DeviceDataRepo.instance.xstationStatusData
        if (connectingWireless) {
            val currentConnectedSSID = xboxStatusData.wirelessStatus.ssid
            val status = xboxStatusData.wirelessStatus.status
            // Within 30 000 ms of a connect, only a report of connectSsid as connected does
            // anything: it clears the timer and hides the row. Example: connect to "A" at t=0 and
            // an event at t=12 s with "A" connected hides the row. The next event then takes the
            // plain branch and shows "A" if the switch is on.
            if (System.currentTimeMillis() - wirelessStartConnectTime < 30 * 1000) {
                if (connectSsid.isNotEmpty() && connectSsid == currentConnectedSSID && status == "已连接") {
                    wirelessStartConnectTime = -1L
                    hideWirelessStatue()
                }

            } else {
                //连接超过 30s，按当前状态显示
                if (!currentConnectedSSID.isNullOrEmpty() && status == "已连接") {
                    if (wifiSwitchButtonStatus)
                        showWirelessStatue(currentConnectedSSID, status)
                } else {
                    hideWirelessStatue()
                }
                wirelessStartConnectTime = -1L
            }
        } else {
            val status = xboxStatusData.wirelessStatus.status
            val currentConnectedSSID = xboxStatusData.wirelessStatus.ssid
            // With no pending connect, the row follows the reported status, and is shown only
            // while the switch is on.
            if (!currentConnectedSSID.isNullOrEmpty() && status == "已连接") {
                if (wifiSwitchButtonStatus)
                    showWirelessStatue(currentConnectedSSID, status)
            } else {
                hideWirelessStatue()
            }
        }

        // Runs after the row sync. When the requested SSID is reported connected, it closes the
        // loading dialog and reloads, so the new network drops out of the list.
        if (isLinkingWifi) {
            val status = xboxStatusData.wirelessStatus.status
            val currentConnectedSSID = xboxStatusData.wirelessStatus.ssid
            if (connectSsid == currentConnectedSSID && status == "已连接") {
                linkingLoadingDialog.dismiss()
                isLinkingWifi = false
                getXStationWirelesses()
                // This redraws the current data at once; the reload's observer redraws again when
                // the new list arrives.
                wifiAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Colors the whole SSID with a fixed color and marks connectingWireless, which the switch
     * handler and onUIChange depend on.
     */
    private fun showWirelessStatue(currentConnectedSSID: String?, status: String?) {
        connected_wifi_layout.visibility = View.VISIBLE
        val spannableString = SpannableString(currentConnectedSSID)
        val colorStateSpan = ForegroundColorSpan(Color.parseColor("#FF009004"))
        // The span covers index 0 to the full length, so every character gets the color.
        spannableString.setSpan(
            colorStateSpan,
            0,
            spannableString.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        xstation_tv_wireless_connected_ssid.text = spannableString

        connectingWireless = true
    }

    private fun hideWirelessStatue() {
        // Clearing connectingWireless here means switching off afterwards will not open the
        // disconnect confirmation.
        connected_wifi_layout.visibility = View.GONE

        connectingWireless = false
    }

    /**
     * 忘记wifi
     */
    private fun forgetXBoxWifi(ssid: String) {
        // With no session nothing is sent and no dialog is shown.
        val xboxSession = XStationSessionProxy.getInstance().session
        if (xboxSession != null) {
            var text = getString(R.string.xstation_network_setting_dismissing)
            var loadingDialog = Dialogs.loading(text)
            // Shown before the request; the LOADING branch re-shows it only if it is not already
            // added.
            loadingDialog.show(fragmentManager)
            xStationViewModel.forgetXStationWireless(xboxSession, ssid)
                .observe(this, object : Observer<RequestResult<XStationWirelessForget>> {
                    override fun onChanged(result: RequestResult<XStationWirelessForget>?) {
                        when (result?.state) {
                            RequestState.LOADING -> {
                                if (!loadingDialog.isAdded) {
                                    loadingDialog.show(fragmentManager)
                                }
                            }
                            RequestState.SUCCESS -> {
                                if (!isAdded) return
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                                var text = getString(R.string.xstation_network_setting_wireless_forget_success)
                                kit.showToast(text)
                                // The list is reloaded so the forgotten network's entry is
                                // refreshed.
                                getXStationWirelesses()
                            }
                            RequestState.FAIL -> {
                                if (!isAdded) return
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                                var text = getString(R.string.xstation_network_setting_wireless_forget_fail)
                                kit.showToast(text)
                            }
                            else -> {}
                        }
                    }
                })
        }
    }

    /**
     * 关闭无线连接
     */
    private fun disconnectXStationWifi(switch: SwitchSaoItem) {
        // Unlike forget, the loading dialog here is shown only when a LOADING state arrives.
        val xstationSession = XStationSessionProxy.getInstance().session
        if (xstationSession != null) {
            var text = getString(R.string.xstation_network_setting_disconnecting)
            var loadingDialog = Dialogs.loading(text)
            xStationViewModel.disconnectXStationWireless(xstationSession)
                .observe(this, object : Observer<RequestResult<XStationWirelessDisConnect>> {
                    override fun onChanged(result: RequestResult<XStationWirelessDisConnect>?) {
                        when (result?.state) {
                            RequestState.LOADING -> {
                                if (!loadingDialog.isAdded) {
                                    loadingDialog.show(fragmentManager)
                                }
                            }
                            RequestState.SUCCESS -> {
                                if (!isAdded) return
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                                var text =
                                    getString(R.string.xstation_network_setting_wireless_disconnect_success)
                                kit.showToast(text)
                                // Success resets the screen to "off": the SSID text goes back to
                                // the generic label, the switch is unchecked and the list is
                                // hidden.
                                connectingWireless = false
                                xstation_tv_wireless_connected_ssid.text = getString(R.string.xstation_text_wifi)
                                hideWirelessStatue()
                                switch.checked = false
                                xstation_vg_wireless_refresh.visibility = View.GONE
                                connected_wifi_layout.visibility = View.GONE
                                // Starting the refresh triggers the delegate, so the list is
                                // requested again even though it is hidden.
                                xstation_vg_wireless_refresh.beginRefreshing()
                            }
                            RequestState.FAIL -> {
                                if (!isAdded) return
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                                var text =
                                    getString(R.string.xstation_network_setting_wireless_disconnect_fail)
                                kit.showToast(text)
                            }
                            else -> {}
                        }

                    }
                })
        }
    }



    /**
     * 获取可用wifi列表，已连接的wifi不显示在列表中
     */
    private fun getXStationWirelesses() {
        // With no session, no request is made.
        val xboxSession = XStationSessionProxy.getInstance().session
        if (xboxSession != null) {
            xStationViewModel.getXStationAvailableWireless(xboxSession)
                .observe(this, object : Observer<RequestResult<MutableList<Wifi>>> {
                    override fun onChanged(value: RequestResult<MutableList<Wifi>>?) {
                        when (value?.state) {
                            RequestState.SUCCESS -> {
                                // Only a non-null list is applied to the adapter.
                                var wifis = value?.data
                                if (wifis != null) {
                                    val xboxStatusData = DeviceDataRepo.instance.xstationStatusData
                                    val currentConnectedSSID = xboxStatusData.wirelessStatus.ssid
                                    val status = xboxStatusData.wirelessStatus.status
                                    // The connected network is listed in its own row, so it is
                                    // removed here. The loop keeps the last matching entry, and
                                    // remove takes out at most one, so duplicates of that SSID
                                    // stay in the list.
                                    if (!currentConnectedSSID.isNullOrEmpty() && status == "已连接") {
                                        var wifi: Wifi? = null
                                        for (item in wifis) {
                                            if (item.ssid == currentConnectedSSID) {
                                                wifi = item
                                            }
                                        }
                                        if (wifi != null)
                                            wifis.remove(wifi)

                                    }
                                    // The adapter gets the same mutable list the result carried,
                                    // after the removal.
                                    wifiAdapter.setData(wifis)
                                    wifiAdapter.notifyDataSetChanged()
                                    xstation_vg_wireless_refresh.endRefreshing()
                                }
                            }
                            RequestState.FAIL -> {
                                // On failure the refresh header is closed and a toast is shown;
                                // the adapter keeps its previous data.
                                xstation_vg_wireless_refresh.endRefreshing()
                                var text = getString(R.string.xstation_network_setting_get_wirelesses_fail)
                                kit.showToast(text)
                            }
                            else -> {}
                        }
                    }
                })
        }
    }

}
