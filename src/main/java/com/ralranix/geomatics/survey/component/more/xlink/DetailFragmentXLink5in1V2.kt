/*
 * Shows a drone's radio link status on one detail tab and lets the user set the APN of each
 * cellular network on an XLink 5-in-1 module. Every onUpdate tick refreshes the local link label
 * and redraws the quality and RSSI charts from the full link history. At most once per 4 seconds
 * it also updates the remote link label and asks the view model for the 5-in-1 network status,
 * which fills three network rows. onResume clears the timer so the next tick does the slow
 * refresh, and it also posts one extra status refresh. Each APN button opens a dialog prefilled
 * from ProfileUtil, saves the entered values and sends a set-APN command over the local session.
 */
package com.ralranix.geomatics.survey.component.more.xlink

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProviders
import com.ralranix.agri.operation.session.core.IResp
import com.ralranix.agri.operation.session.core.ISessionCall
import com.ralranix.agri.operation.session.core.SessionCallback
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLink5In1NetworkAPNData
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLink5in1NetworkStatusResult
import com.ralranix.geomatics.repository.database.ProfileUtil
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.DetailFragmentBase
import com.ralranix.geomatics.survey.component.more.XLinkContentHelper
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.chart.SimpleLineChart
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.AbstractTask
import com.ralranix.geomatics.utils.executor.SimpleTask
import timber.log.Timber

/**
 * Overrides the DetailFragmentBase hooks for layout, views, listeners, tab icon and periodic
 * updates; initView and initListener use requireView, so they depend on the layout already being
 * inflated.
 */
class DetailFragmentXLink5in1V2 : DetailFragmentBase() {

    /**
     * Wall-clock milliseconds of the last slow refresh in onUpdate; 0 makes the next tick refresh
     * at once, because the current time minus 0 is far above 4000.
     */
    private var lastUpdateTime: Long = 0
    /**
     * Assigned only in initView, so initView must run before onUpdate reads either chart.
     */
    private lateinit var qualityChart: SimpleLineChart
    private lateinit var rssiChart: SimpleLineChart
    /**
     * Last status request, kept so a new refresh can be skipped while it is still running; null
     * until the first refresh on a 5-in-1 module.
     */
    private var task: SimpleTask<XLink5in1NetworkStatusResult>? = null
    /**
     * Read through isEnableApn to set the visibility of all three APN buttons.
     */
    private val enableNetworkApn = true
    private val enableNetworkSwitch = true

    /**
     * Scoped to this fragment and created on first use, so status refreshes and switch calls go
     * through one instance.
     */
    private val xLinkViewModel by lazy {
        ViewModelProviders.of(this)[DetailXLinkViewModel::class.java]
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_uav_detail_xlink
    }

    override fun initView(savedInstanceState: Bundle?) {
        qualityChart = SimpleLineChart().also {
            it.addTo(requireView(), R.id.chart_dt)
        }

        rssiChart = SimpleLineChart().also {
            // Fixes the RSSI chart's Y range at -100 to -20; the quality chart keeps the
            // SimpleLineChart defaults.
            it.maxY = -20
            it.minY = -100
            it.addTo(requireView(), R.id.chart_cloud_rssi)
        }

        // Matches the guard in refreshNetworkStatus5in1, which returns early for other modules, so
        // hidden rows are never filled.
        if (ModuleModel.isXLink5in1(uav)) {
            requireView().findViewById<LinearLayout>(R.id.layout_network1).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_network2).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_network3).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_network1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_network2).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_network3).visibility = View.GONE
        }
    }

    override fun initListener() {
        // One visibility value is applied to all three APN buttons.
        val visible = if (isEnableApn()) View.VISIBLE else View.GONE
        requireView().findViewById<ImageButton>(R.id.btn_apn1).visibility = visible
        requireView().findViewById<ImageButton>(R.id.btn_apn1).setOnClickListener {
            // Each button passes a ProfileUtil key ("network_N") and a zero-based index for the
            // command; the second button gives "network_2" and 1.
            setupAPN("network_1", 0)
        }

        requireView().findViewById<ImageButton>(R.id.btn_apn2).visibility = visible
        requireView().findViewById<ImageButton>(R.id.btn_apn2).setOnClickListener {
            setupAPN("network_2", 1)
        }

        requireView().findViewById<ImageButton>(R.id.btn_apn3).visibility = visible
        requireView().findViewById<ImageButton>(R.id.btn_apn3).setOnClickListener {
            setupAPN("network_3", 2)
        }

        // network switches are always hidden
        requireView().findViewById<SwitchCompat>(R.id.sw_enable1).visibility = View.GONE
        requireView().findViewById<SwitchCompat>(R.id.sw_enable1).setOnClickListener {
            // isChecked is read inside the click handler, so it already holds the new state; the
            // switch number is one-based, so sw_enable2 sends 2, unlike the zero-based APN index.
            val b = requireView().findViewById<SwitchCompat>(R.id.sw_enable1).isChecked
            setNetworkEnabled(1, b)
        }

        requireView().findViewById<SwitchCompat>(R.id.sw_enable2).visibility = View.GONE
        requireView().findViewById<SwitchCompat>(R.id.sw_enable2).setOnClickListener {
            val b = requireView().findViewById<SwitchCompat>(R.id.sw_enable2).isChecked
            setNetworkEnabled(2, b)
        }

        requireView().findViewById<SwitchCompat>(R.id.sw_enable3).visibility = View.GONE
        requireView().findViewById<SwitchCompat>(R.id.sw_enable3).setOnClickListener {
            val b = requireView().findViewById<SwitchCompat>(R.id.sw_enable3).isChecked
            setNetworkEnabled(3, b)
        }
    }

    /**
     * The handler Runnable does not post itself again, so each resume adds exactly one delayed
     * refresh on top of the onUpdate cycle.
     */
    override fun onResume() {
        super.onResume()
        lastUpdateTime = 0
        handler.postDelayed(object : Runnable {
            override fun run() {

                refreshNetworkStatus5in1()
            }
        }, 500)
    }

    /**
     * Returns without work for modules other than 5-in-1. Otherwise it takes a task from the view
     * model, attaches the handlers and starts it; rows are only filled on success.
     */
    private fun refreshNetworkStatus5in1() {
        if (!ModuleModel.isXLink5in1(uav)) return
        if (task?.isRunning() == true) return
        // Skip the refresh while a request is still running, so slow replies from onUpdate and
        // onResume cannot pile up.
        task = xLinkViewModel.refreshNetworkStatus5in1(uav)
        task?.onSuccess(object : AbstractTask.Action<XLink5in1NetworkStatusResult> {
            override fun call(t: XLink5in1NetworkStatusResult) {
                // Views are only touched while the fragment is added, because the reply can arrive
                // after it has left its host.
                if (isAdded && t != null) {
                    //network 1
                    requireView().findViewById<TextView>(R.id.tv_network_1).text = getNetworkFullName(
                        t.mcc0,
                        t.mnc0,
                        t.mode0,
                        t.rssi0
                    )
                    // Row one uses the fields ending in 0, row two those ending in 1 and row three
                    // those ending in 2; XLinkContentHelper picks the icon from the raw rssi.
                    requireView().findViewById<ImageView>(R.id.iv_network_1_rssi).setImageResource(XLinkContentHelper.rssiIcon(t.rssi0))
                    // The status label appears only when the status is not OK and
                    // isNetworkNoService does not flag the mcc/mnc pair; in every other case it is
                    // hidden.
                    if (XLinkContentHelper.isNetworkStatusOK(t.net_status0) || XLinkContentHelper.isNetworkNoService(
                            t.mcc0,
                            t.mnc0
                        )
                    ) {
                        requireView().findViewById<TextView>(R.id.tv_network_1_status).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_network_1_status).text =
                            XLinkContentHelper.networkStatusToString(t.net_status0)
                        requireView().findViewById<TextView>(R.id.tv_network_1_status).visibility =
                            View.VISIBLE
                    }

                    //network 2
                    requireView().findViewById<TextView>(R.id.tv_network_2).text = getNetworkFullName(
                        t.mcc1,
                        t.mnc1,
                        t.mode1,
                        t.rssi1
                    )
                    requireView().findViewById<ImageView>(R.id.iv_network_2_rssi).setImageResource(XLinkContentHelper.rssiIcon(t.rssi1))
                    if (XLinkContentHelper.isNetworkStatusOK(t.net_status1) || XLinkContentHelper.isNetworkNoService(
                            t.mcc1,t.mnc1
                        )
                    ) {
                        requireView().findViewById<TextView>(R.id.tv_network_2_status).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_network_2_status).text =
                            XLinkContentHelper.networkStatusToString(t.net_status1)
                        requireView().findViewById<TextView>(R.id.tv_network_2_status).visibility =
                            View.VISIBLE
                    }

                    //network 3
                    requireView().findViewById<TextView>(R.id.tv_network_3).text = getNetworkFullName(
                        t.mcc2,
                        t.mnc2,
                        t.mode2,
                        t.rssi2
                    )
                    requireView().findViewById<ImageView>(R.id.iv_network_3_rssi).setImageResource(XLinkContentHelper.rssiIcon(t.rssi2))
                    requireView().findViewById<TextView>(R.id.tv_network_3_status).text =
                        XLinkContentHelper.networkStatusToString(t.net_status2)
                    if (XLinkContentHelper.isNetworkStatusOK(t.net_status2) || XLinkContentHelper.isNetworkNoService(
                            t.mcc2,
                            t.mnc2
                        )
                    ) {
                        requireView().findViewById<TextView>(R.id.tv_network_3_status).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_network_3_status).text =
                            XLinkContentHelper.networkStatusToString(t.net_status2)
                        requireView().findViewById<TextView>(R.id.tv_network_3_status).visibility =
                            View.VISIBLE
                    }
                }
            }
        })?.onError(object : AbstractTask.Action<Throwable> {
            override fun call(t: Throwable) {
                if (isAdded) {

                }
            }
        })?.start()
    }

    /**
     * A result of true shows the success toast. A result of false or an error shows the same
     * failure toast, so the user cannot tell a rejection from a transport error.
     */
    private fun setNetworkEnabled(cellularNetwork: Int, enabled: Boolean) {
        xLinkViewModel.setNetworkEnabled(uav, cellularNetwork, enabled)
            .onSuccess(object : AbstractTask.Action<Boolean> {
                override fun call(t: Boolean) {
                    when (t) {
                        true -> ToastUtils.showToast("\u8bbe\u7f6e\u6210\u529f")
                        else -> ToastUtils.showToast("\u8bbe\u7f6e\u5931\u8d25")
                    }
                }
            }).onError(object : AbstractTask.Action<Throwable> {

            override fun call(t: Throwable) {
                ToastUtils.showToast("\u8bbe\u7f6e\u5931\u8d25")
            }
        }).start()
    }

    /**
     * Prefills the dialog from ProfileUtil under XLINK_APN_SETTING and the given key, using null
     * when nothing is stored. The password always starts as null.
     */
    private fun setupAPN(cellularNetwork: String, index: Int) {
        val apn =
            ProfileUtil.getString(XLINK_APN_SETTING, cellularNetwork, "apn", null)
        val cameraName = ProfileUtil.getString(
            XLINK_APN_SETTING,
            cellularNetwork,
            "cameraName",
            null
        )
        val apnDialog = XLinkNetworkApnDialog()
        apnDialog.apn = XLinkNetworkApnDialog.APNSetting(apn, cameraName, null)
        apnDialog.uav = uav
        apnDialog.setListener(object : XLinkNetworkApnDialog.OnEditTextOKListener {
            override fun onEditTextOK(apnSetting: XLinkNetworkApnDialog.APNSetting) {
                // A null setting is reported as missing parameters, and nothing is saved or sent.
                if (apnSetting == null) {
                    ToastUtils.showErrorToast("APN\u8bbe\u7f6e\u53c2\u6570\u4e3a\u7a7a")
                    return
                }
                // All three fields are required. Only apn and cameraName are saved below, so pwd
                // must be entered again each time the dialog opens.
                if (apnSetting.cameraName == null || apnSetting.pwd == null || apnSetting.apn == null) {
                    ToastUtils.showErrorToast("APN\u8bbe\u7f6e\u53c2\u6570\u4e3a\u4e0d\u5b8c\u6574")
                    return
                }

                // Values are saved before the command is sent, so the stored prefill changes even
                // if the command later fails.
                ProfileUtil.putString(
                    XLINK_APN_SETTING,
                    cellularNetwork,
                    "apn",
                    apnSetting.apn!!
                )
                ProfileUtil.putString(
                    XLINK_APN_SETTING,
                    cellularNetwork,
                    "cameraName",
                    apnSetting.cameraName!!
                )

                // Without a local session or a local endpoint for the uav, the command cannot be sent.
                val session = SessionManager.getLocalSession()
                val endpoint = uav.localEndpoint
                if (session == null || endpoint == null) {
                    ToastUtils.showToast("\u8bbe\u7f6e\u5931\u8d25")
                    return
                }
                // Sends the zero-based index with the three values to the uav's local endpoint;
                // the reply arrives through the SessionCallback below.
                session.call(
                    CommandManager.otherCommand.setXLink5in1NetworkAPN(
                        SetXLink5In1NetworkAPNData(
                            index,
                            apnSetting.apn,
                            apnSetting.cameraName,
                            apnSetting.pwd
                        )
                    )
                ).setTo(endpoint)
                    .enqueue(object : SessionCallback<Boolean> {
                        // The dialog closes only on success while the fragment is added; on
                        // failure it stays open with its values, so the user can retry.
                        override fun onSuccess(call: ISessionCall<Boolean>?, data: IResp<Boolean>) {
                            if (isAdded) {
                                ToastUtils.showToast("\u8bbe\u7f6e\u6210\u529f")
                                apnDialog.dismiss()
                            }
                        }

                        override fun onFailure(call: ISessionCall<Boolean>?, e: Throwable) {
                            if (isAdded) {
                                ToastUtils.showToast("\u8bbe\u7f6e\u5931\u8d25")
                            }
                        }
                    })
            }
        })
        apnDialog.show(fragmentManager)
    }

    override fun getTabIcon(): Int {
        return R.drawable.geosurvey_selector_tab_link
    }

    override fun checkProblem() {
    }


    private fun isEnableApn(): Boolean {
        return enableNetworkApn
    }

    private val isSupportNetworkSwitch: Boolean
        get() = false

    private val firmwareString: String
        get() {
            val moduleInfoData = uav.moduleManager.find(5)

            return (if (moduleInfoData != null) String.format(
                "%s%s",
                getString(R.string.common_firmware),
                moduleInfoData.firmwareString
            ) else "")
        }

    /**
     * Both mcc and mnc must be 0 for the no-service text. For example, mcc 0 with mnc 1 takes the
     * else branch and gets name + " " + mode from XLinkContentHelper. The rssi argument does not
     * change the result.
     */
    private fun getNetworkFullName(
        mcc: Int,
        mnc: Int,
        mode: Int,
        rssi: Int
    ): String {
        if (mcc == 0 && mnc == 0) {
            return Res.getString(R.string.xlink_network_no_service)
        } else {
            return XLinkContentHelper.networkNameToString(mcc, mnc) + " " + XLinkContentHelper.networkModeToString(
                mcc, mnc, mode
            )
        }
    }

    /**
     * Runs once per update tick and does nothing while the fragment is not added. Link status 1
     * drives the local label and both charts; status 2 only drives the remote label.
     */
    override fun onUpdate(timestamp: Long) {
        Timber.d("onUpdate")
        if (isAdded) {
            val linkQuality = uav.getLinkStatus(1).quality

            //本地链路
            requireView().findViewById<TextView>(R.id.tv_uav_link_local).setCompoundDrawablesWithIntrinsicBounds(0, 0, Res.getUavLinkLocalDrawableId(linkQuality),0)
            requireView().findViewById<TextView>(R.id.tv_uav_link_local).text = getUavLinkLocalString(linkQuality)


            // The test is strictly greater than 4000 ms. After a slow pass at t=10000, the next
            // one comes on the first tick after t=14000.
            if (System.currentTimeMillis() - lastUpdateTime > 4000) {
                refreshNetworkStatus5in1()
                //远程链路
                requireView().findViewById<TextView>(R.id.tv_uav_link_remote).text = getUavLinkLocalString(uav.getLinkStatus(2).quality)

                lastUpdateTime = System.currentTimeMillis()
            }

            //图表

            //link quality
            val qualityDataList =
                uav.getLinkStatus(1).qualityHistory.getAll().map { it.data }

            // Each tick maps the whole history into a new list, hands it to the chart and then
            // invalidates the chart so it redraws.
            qualityChart.updateIntegerData(qualityDataList)
            qualityChart.invalidate()

            //rssi
            val rssiDataList =
                uav.getLinkStatus(1).rssiHistory.getAll().map { it.data }

            rssiChart.updateIntegerData(rssiDataList)
            rssiChart.invalidate()
        }
    }

    /**
     * Maps quality to a text: 0 is offline, 1–4 very bad, 5–9 bad, 10–14 good and 15 or more very
     * good. For example, 12 gives good, and a negative value falls into very bad through the < 5
     * test. The remote label uses the same bands.
     */
    private fun getUavLinkLocalString(localLinkQuality: Int): String {
        return if (localLinkQuality == 0) {
            Res.getString(R.string.common_offline)
        } else if (localLinkQuality < 5) {
            getString(R.string.common_state_very_bad)
        } else if (localLinkQuality < 10) {
            getString(R.string.common_state_bad)
        } else if (localLinkQuality < 15) {
            getString(R.string.common_state_good)
        } else {
            getString(R.string.common_state_very_good)
        }
    }





    companion object {
        /**
         * Section name for ProfileUtil, shared by the reads and writes in setupAPN so the saved
         * values prefill the dialog next time.
         */
        const val XLINK_APN_SETTING = "XLINK_APN_SETTING"
    }
}
