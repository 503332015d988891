/*
 * Lets the user pick a base station found over the mesh link and make it the remote station of the
 * connected RTK rover. initView sets up a pull-to-refresh list and an osmdroid map with a rover
 * marker and a station overlay, and initData centres the map and starts a refresh. Each refresh
 * clears the list and the map, then a background thread reuses or opens a session and sends a find
 * broadcast. Each reply is parsed into a DiscoveryDevice and filtered on the main thread before it
 * is added to both the list and the map. Tapping an entry asks for confirmation, then an AsyncTask
 * writes an RTKConfig carrying the chosen station id and applies it.
 */
package com.xa.kit.widget.xrtk.rover

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.xa.kit.widget.xrtk.RTKDevice
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.xa.xdk.R
import com.xa.xdk.common.LinkManager
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.overlay.OsmSimpleMyLocationOverlay
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.operation.session.core.BroadCallback
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.MeshId
import com.ralranix.agri.operation.session.link.usb.UsbAccessoryLink
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSPack
import com.ralranix.agri.operation.session.protocol.dls.model.Description
import com.ralranix.agri.operation.session.protocol.dls.model.DescriptionFactory
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.session.RCSession
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng

import java.nio.charset.Charset

class ConnectMobileStationByMeshDialogFragment : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_connect_mobile_station_by_mesh
    }

    /**
     * Only builds the set-config and apply calls; they are sent through an ISession with a target
     * end point.
     */
    private val xrtkProtocol = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)

    /**
     * Written by the discovery thread and read by onDestroy. It holds either RTKDataRepo's open
     * session or an RCSession opened here, and only the second kind is closed on destroy.
     */
    internal var session: ISession? = null

    /**
     * Sets devicesAdapter, map and both overlays, which are lateinit. initListener, initData,
     * onStart and onDestroy dereference them, so they throw UninitializedPropertyAccessException
     * if they run before this.
     */
    override fun initView(
        inflater: LayoutInflater, container: View,
        savedInstanceState: Bundle?
    ) {
        setFullScreen(true)
        topBar.visibility = View.GONE
        val refreshViewHolder = BGANormalRefreshViewHolder(context, false)
        refreshViewHolder.setPullDownRefreshText(getString(R.string.xdk_pull_down_refresh))
        refreshViewHolder.setRefreshingText(getString(R.string.xdk_refreshing))
        refreshViewHolder.setReleaseRefreshText(getString(R.string.xdk_release_refresh))
        requireView().findViewById<BGARefreshLayout>(R.id.rf_mobile_station)
            .setRefreshViewHolder(refreshViewHolder)

        // Shared by the click listener and updateRTKDeviceList, so it must exist before either can
        // fire.
        devicesAdapter = DeviceAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_cloud_station_connect_stations)
            .layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_cloud_station_connect_stations)
            .addItemDecoration(
                ItemSpaceDecoration(
                    uiHelper.getDimens(R.dimen.base_dimen_item_divider_x).toInt()
                )
            )
        requireView().findViewById<RecyclerView>(R.id.rv_cloud_station_connect_stations)
            .adapter = devicesAdapter

        val fl_map_view = requireView().findViewById<FrameLayout>(R.id.fl_map_view)
        initMapView(fl_map_view)
    }

    private lateinit var map: IMap
    private lateinit var roverOverlay: IMapOverlay
    /**
     * Holds the same stations as devicesAdapter: both are cleared together on refresh and filled
     * together in updateRTKDeviceList.
     */
    private lateinit var stationOverlay: OsmBaseStationOverlay

    /**
     * Adds the rover overlay first, then the station overlay. The custom rover icon is set only
     * when the drawable resolves.
     */
    private fun initMapView(mapView: FrameLayout) {
        val ctx = mapView.context
        map = OsmMapImpl(ctx)
        mapView.addView(map.view)
        //设置地图源
        map.setTileSource(SatelliteTileSource())

        val roverIcon = ContextCompat.getDrawable(
            mapView.context,
            R.drawable.xdk_ic_map_rover
        )
        // roverOverlay is typed as IMapOverlay, so setIcon and setPosition need a safe cast. If
        // the cast fails, those calls do nothing.
        roverOverlay = OsmSimpleMyLocationOverlay(map)
        if (roverIcon != null) {
            (roverOverlay as? OsmSimpleMyLocationOverlay)?.setIcon(roverIcon)
        }
        map.overlayManager.add(roverOverlay)

        stationOverlay = OsmBaseStationOverlay(map)
        map.overlayManager.add(stationOverlay)
    }

    override fun initListener(
        inflater: LayoutInflater, container: View,
        savedInstanceState: Bundle?
    ) {
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageButton>(R.id.btn_rover_location).setOnClickListener {
            setRoverLocation()
        }
        // Old results are cleared before each new search. Returning false from the load-more
        // callback turns paging off.
        requireView().findViewById<BGARefreshLayout>(R.id.rf_mobile_station)
            .setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
                override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                    clearMobileStation()
                    startDiscoverMobileStation()
                }

                override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean = false
            })

        // Only plain item clicks act. Long clicks return false, so they are not consumed.
        devicesAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(v: View, position: Int) {
                // getItem may give null for a position with no item, and then no dialog opens.
                devicesAdapter.getItem(position)?.apply {
                    onOpenSetCloudStationDialog(this)
                }
            }

            override fun onItemChildClick(view: View, position: Int) {

            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })
    }

    override fun initData(
        inflater: LayoutInflater, container: View,
        savedInstanceState: Bundle?
    ) {
        // beginRefreshing fires the delegate above, so discovery starts as soon as the data is
        // initialised.
        setRoverLocation()
        requireView().findViewById<BGARefreshLayout>(R.id.rf_mobile_station).beginRefreshing()
    }

    private fun setRoverLocation() {
        // The position comes from the device status cached in RTKDataRepo, so it is only as fresh
        // as the repository's last update.
        val status = RTKDataRepo.instance.rtkStatusData.deviceStatus
        val latLng = LatLng(status.latitude, status.longitude)
        (roverOverlay as? OsmSimpleMyLocationOverlay)?.setPosition(latLng)
        map.camera.setCenter(LatLng(latLng.getLatitude(), latLng.getLongitude()))
    }

    private lateinit var devicesAdapter: DeviceAdapter

    private fun clearMobileStation() {
        // A refresh callback can arrive after the fragment has been detached; then the adapter and
        // overlay are left alone.
        if (!isAdded) return
        devicesAdapter.clear()
        stationOverlay.clearRTKDevices()
    }

    /**
     * Only the most recent discovery thread is tracked. A new search interrupts the previous one
     * if it is still alive.
     */
    private var discoverThread: Thread? = null

    private fun startDiscoverMobileStation() {
        if (discoverThread != null && discoverThread!!.isAlive) {
            // The finally block drops the old reference even if interrupt throws, so a new thread
            // is always created below.
            try {
                discoverThread?.interrupt()
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                discoverThread = null
            }
        }

        // Opening a session, the sleep and the call setup all block, so they run here. List and
        // map changes are posted back with kit.runOnMainThread.
        discoverThread = Thread(object : Runnable {
            override fun run() {
                try {
                    val rtkSession = RTKDataRepo.instance.session
                    // The session is chosen in this order: RTKDataRepo's session if it is open,
                    // else this fragment's own session if it is open, else a new RCSession built
                    // from the mesh channel, address and id in LinkManager's description.
                    if (rtkSession != null && rtkSession.isOpened) {
                        this@ConnectMobileStationByMeshDialogFragment.session = rtkSession
                    } else {
                        if (
                            this@ConnectMobileStationByMeshDialogFragment.session == null
                            || !this@ConnectMobileStationByMeshDialogFragment.session!!.isOpened
                        ) {
                            val description = LinkManager.getInstance().description
                            val channel = description.meshChannel
                            val address = description.meshAddress
                            val meshId = description.meshId

                            this@ConnectMobileStationByMeshDialogFragment.session = RCSession(
                                UsbAccessoryLink(context!!),
                                RCSession.Option().apply {
                                    this.channel = channel
                                    this.meshId = MeshId.from(meshId).data
                                    local = UsbEndPoint(address)
                                }
                            )
                            // The new session is opened, then initConfig is called, then the
                            // thread waits 200 ms before the find call is set up.
                            this@ConnectMobileStationByMeshDialogFragment.session?.open()
                            this@ConnectMobileStationByMeshDialogFragment.session?.initConfig()
                            Thread.sleep(200)
                        }
                    }

                    // Sends the find command to broadcastAddress, with up to 20 retries and a 1000
                    // ms timeout. Every step uses ?., so a null session means no search is sent.
                    val findCall = session?.call(DLSFindCommand<RawBuffer>(RawBuffer::class.java))
                        ?.setTo(DLSMeshEndPoint(broadcastAddress))
                        ?.retry(20)
                        ?.timeout(1000)

                    findCall?.asyncCall(object : BroadCallback {
                        override fun onBroadStarted(success: Boolean) {

                        }

                        // Called once per reply buffer. Replies without a description are logged
                        // and dropped. Only replies of type DLSPack.DEVICE_TYPE_RTK go on to
                        // updateRTKDeviceList, on the main thread.
                        override fun onBroading(buffer: ByteArray) {
                            val device = DiscoveryDevice.from(buffer)
                            val description = device.description
                            if (description == null) {
                                println("device(ip=${device.ip}, type=${device.deviceType}) has't description")
                                return
                            }

                            // This id is only logged; the list compares the description's sn bytes
                            // instead.
                            val sn = HexString.valueOf(description.deviceId).replace(" ", "")
                            println("onBroading 搜索到的RTK设备ID: $sn")

                            kit.runOnMainThread(object : Runnable {
                                override fun run() {
                                    if (device.deviceType == DLSPack.DEVICE_TYPE_RTK) {
                                        println("添加RTK设备ID: $sn")
                                        updateRTKDeviceList(device)
                                    }
                                }
                            })
                        }

                        override fun onBroadFinished(bufferList: MutableList<ByteArray>) {
                            kit.runOnMainThread(object : Runnable {
                                override fun run() {
                                    // The fragment's view may be gone by the time the search
                                    // finishes; in that case nothing is touched.
                                    view?.findViewById<BGARefreshLayout>(R.id.rf_mobile_station)?.endRefreshing()
                                }
                            })
                        }
                    })
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
        discoverThread?.start()
    }

    /**
     * Only Yes goes on to setRemoteStation; No just closes the confirmation.
     */
    private fun onOpenSetCloudStationDialog(device: RTKDevice) {
        val dialog = ConfirmDialogFragment()
        dialog.setIcon(R.drawable.xdk_ic_warning)
        dialog.setMessage(uiHelper.getString(R.string.xdk_connect_station_confirm_to_use_the_station, device.stationId))
        dialog.setCallback(object : DialogActionCallback() {
            override fun onYes(xDialogFragment: XDialogFragment?) {
                setRemoteStation(device.stationId)
                xDialogFragment?.dismiss()
            }

            override fun onNo(xDialogFragment: XDialogFragment?) {
                xDialogFragment?.dismiss()
            }
        })
        dialog.show(fragmentManager)
    }

    /**
     * Sends the config through RTKDataRepo's session and end point, not through the discovery
     * session. It shows a toast and stops if that session is missing or closed.
     */
    private fun setRemoteStation(stationId: Int) {
        val dataRepo = RTKDataRepo.instance
        val statusData = dataRepo.rtkStatusData
        val session = RTKDataRepo.instance.session
        if (session == null || !session.isOpened) {
            kit.showToast(getString(R.string.xdk_rover_connect_not_connected))
            return
        }
        // Re-reads the session into a non-null val for the background task, and returns if it has
        // become null since the check.
        val rtkSession = RTKDataRepo.instance.session ?: return

        val endpoint = dataRepo.endpoint

        val stationSettingDialog = Dialogs.loading(R.string.xdk_setting_remote_station)
        stationSettingDialog.show(fragmentManager)

        // Result codes: 0 means config and apply were both accepted, 1 means a call returned false
        // or null, 2 means an exception was thrown. For example, if setRTKConfig returns true and
        // apply returns false, the result is 1 and the failure toast shows.
        object : AsyncTask<Void, Int, Int>() {
            override fun doInBackground(vararg p0: Void?): Int {
                var status = 1
                try {
                    //设置config
                    val rtkConfig = RTKConfig()
                    rtkConfig.Altitude = statusData.rtkConfig.altitude
                    rtkConfig.Latitude = statusData.rtkConfig.latitude
                    rtkConfig.Longitude = statusData.rtkConfig.longitude
                    rtkConfig.pos_mode = statusData.rtkConfig.pos_mode
                    rtkConfig.Req_type = statusData.rtkConfig.req_type

                    rtkConfig.remote_station_id = stationId
                    // execute blocks this worker thread for up to 30 retries, with a 5000 ms
                    // timeout each.
                    val result = rtkSession.call(xrtkProtocol.setRTKConfig(rtkConfig))
                        .setTo(endpoint).retry(30)
                        .timeout(5000).execute().result
                    status = if (result != null && result) 0 else 1 //设置RTK config

                    // apply is sent only after the config is accepted, using the call's default
                    // retry and timeout.
                    if (status == 0) {
                        status = if (
                            (rtkSession.call(xrtkProtocol.apply()).setTo(endpoint)
                                .execute().result) == true
                        ) 0 else 1
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    status = 2
                }
                return status
            }

            override fun onPostExecute(result: Int) {
                // Results that arrive after the fragment is detached are dropped before getString
                // or any dialog is touched.
                if (!isAdded) return
                stationSettingDialog.dismiss()
                //设置结果
                when (result) {
                    0 -> {
                        // On success, this station picker closes as well as the loading dialog.
                        this@ConnectMobileStationByMeshDialogFragment.dismiss()
                        kit.showToast(getString(R.string.xdk_station_setting_setting_success) + stationId)
                    }
                    1 -> {
                        kit.showToast(getString(R.string.xdk_station_setting_fail))
                    }
                    2 -> {
                        kit.showToast(getString(R.string.xdk_station_setting_setting_time_out))
                    }
                }
            }
        }.execute()
    }

    /**
     * Drops replies that are not RTKDescription, that repeat an sn already in the list, that have
     * stationId 0 or less, or that match RTKDataRepo.ownSN. For example, a reply with stationId 0
     * never reaches the list or the map.
     */
    private fun updateRTKDeviceList(discoveryDevice: DiscoveryDevice) {
        val description = discoveryDevice.description as? RTKDescription ?: return

        //设备不在设备列表中，添加到列表中
        val sn = HexString.valueOf(description.sn, 0, description.snLength, "")
        var isDevicesContainSn = false
        // A linear scan of the current list; one match is enough to skip the reply.
        for (d in devicesAdapter.getData()) {
            if (sn == d.sn) {
                isDevicesContainSn = true
            }
        }

        if (isDevicesContainSn) return
        if (description.stationId <= 0) return

        val device = RTKDevice()
        device.ip = discoveryDevice.ip
        // The name is decoded from the raw description bytes as UTF-8.
        device.name = String(
            bytes = description.name,
            charset = Charset.forName("UTF8")
        )
        device.deviceType = discoveryDevice.deviceType
        device.workMode = description.workMode
        device.stationId = description.stationId
        device.longitude = description.longitude
        device.latitude = description.latitude
        device.fixMode = description.fixMode
        device.collectType = description.collectType
        device.battery = description.battery
        device.altitude = description.altitude
        device.sn = com.ralranix.agri.operation.session.util.HexString.valueOf(
            description.sn,
            0,
            description.snLength,
            ""
        )
        device.isOnLine = true
        //不将当前已连接的RTK添加到设备列表
        if (RTKDataRepo.instance.ownSN == device.sn) {
            return
        }

        kit.log("添加移动基站:$device")
        // The newest station goes to the top of the list and is also added to the map overlay.
        devicesAdapter.addFirstItem(device)
        stationOverlay.addRTKDevice(device)
    }

    override fun onStart() {
        super.onStart()
        // Redraws the map 200 ms after start via kit.runDelay.
        kit.runDelay(object : Runnable {
            override fun run() {
                map.invalidate()
            }
        }, 200)
    }

    /**
     * Closes the session only when this fragment opened it, so RTKDataRepo's shared session stays
     * open.
     */
    override fun onDestroy() {
        map.dispose()
        val ownSession = session
        if (ownSession != null && ownSession !== RTKDataRepo.instance.session) {
            ownSession.close()
        }
        session = null
        super.onDestroy()
    }

    /**
     * Destination address of the find broadcast sent in startDiscoverMobileStation.
     */
    internal val broadcastAddress: String
        get() = "10.255.255.255"

    /**
     * The parsed content of one find reply: sender IP bytes, device type and an optional typed
     * description.
     */
    private class DiscoveryDevice {

        var ip: ByteArray = ByteArray(4)
        var deviceType: Int = 0
        var description: Description? = null

        companion object {
            /**
             * Wraps the buffer in a DLSFindPack and copies its IP and device type. The description
             * is built by DescriptionFactory from the device type only when the pack carries one;
             * otherwise it stays null.
             */
            fun from(buffer: ByteArray): DiscoveryDevice {
                val pack = DLSFindPack()
                pack.buffer = buffer
                val device = DiscoveryDevice()
                device.ip = pack.ipAddress
                device.deviceType = pack.deviceType
                if (pack.description != null) {
                    device.description = DescriptionFactory.create(pack.deviceType, pack.description!!)
                }
                return device
            }
        }
    }

    /**
     * Binds each RTKDevice to one row showing its name, serial, IP and online state.
     */
    class DeviceAdapter
        : XAdapter<RTKDevice, RVHolder>(R.layout.xdk_item_connect_rover) {
        override fun fillData(rvHolder: RVHolder, position: Int, model: RTKDevice?) {

            // A null model leaves the recycled row unchanged.
            if (model == null) return
            val tvName = rvHolder.getView<TextView>(R.id.tv_item_rover_connect_name)
            val tvSN = rvHolder.getView<TextView>(R.id.tv_item_rover_connect_sn)
            val tvIp = rvHolder.getView<TextView>(R.id.tv_item_rover_connect_ip)
            val ivOnline =
                rvHolder.getView<ImageView>(R.id.mapping_iv_item_rover_online)
            val tvTag = rvHolder.getView<TextView>(R.id.tv_item_rover_connect_sn_tag)
            // Visibility is set again on every bind because row holders are reused.
            tvSN.visibility = View.VISIBLE
            ivOnline.visibility = View.VISIBLE
            tvTag.visibility = View.VISIBLE

            tvName.text = model.name
            // The four IP bytes are shown through UsbEndPoint's toString.
            val endPoint = UsbEndPoint(model.ip)
            tvSN.text = model.sn
            tvIp.text = endPoint.toString()
            // updateRTKDeviceList always sets isOnLine to true, so rows added by this screen show
            // the kit_ic_link_status_5 icon.
            if (model.isOnLine) {
                ivOnline.setImageResource(R.drawable.kit_ic_link_status_5)
            } else {
                ivOnline.setImageResource(R.drawable.kit_ic_link_status_0)
            }
        }
    }
}
