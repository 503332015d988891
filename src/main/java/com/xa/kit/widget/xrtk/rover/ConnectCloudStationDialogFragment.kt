/*
 * Lets the user look up cloud base stations near the rover and pick one for the RTK device to use,
 * with a satellite map that shows the rover and station overlays. The search button and
 * pull-to-refresh both end up in getNearByStation. That method runs the Retrofit call for the
 * rover's position, turns the result into CloudStation objects sorted by distance in
 * updateCloudStation, and hands them to updateUI. Tapping a list item opens a confirmation dialog,
 * and setRemoteStation then sends configuration commands over the open session in an AsyncTask.
 * All device state (status, session, endpoint, api) is read from the RTKDataRepo singleton.
 * initView must run before initListener, because the adapter and map fields are only assigned
 * there.
 */
package com.xa.kit.widget.xrtk.rover

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.xa.kit.widget.xrtk.CloudStation
import com.xa.kit.widget.xrtk.RTKStatus
import com.xa.kit.widget.xrtk.station.LoadingFrameLayout
import com.xa.kit.widget.xrtk.util.EasyStoreHelper
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.xa.xdk.R
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.overlay.OsmSimpleMyLocationOverlay
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import com.ralranix.agri.operation.session.session.XRTKCommand
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.rtk.model.RtkApiResult
import com.ralranix.cloud.rtk.model.RTKStation
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint

import retrofit2.Call

/**
 * Full-screen dialog fragment whose views are looked up with requireView(), so every view access
 * assumes the fragment's view exists.
 */
class ConnectCloudStationDialogFragment : BaseDialogFragment() {
    /**
     * Created in initView. initListener and clearCloudStation use it, and reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var cloudStationAdapter: CloudStationAdapter
    private lateinit var map: IMap
    /**
     * Created as an OsmBaseStationOverlay in initMapView. Code that uses it casts it back with as?
     * before calling station-specific methods.
     */
    private lateinit var stationOverlay: IMapOverlay
    /**
     * Created as an OsmSimpleMyLocationOverlay. setRoverLocation moves it by casting it back to
     * that type.
     */
    private lateinit var roverLocationOverlay: IMapOverlay

    override fun getLayoutId(): Int = R.layout.fragment_connect_cloud_station_dialog

    override fun initView(
        inflater: LayoutInflater,
        container: View,
        savedInstanceState: Bundle?
    ) {
        // Hides the base class top bar, because this layout brings its own back button.
        setFullScreen(true)
        getTopBar().visibility = View.GONE

        // 配置刷新layout的样式
        val refreshViewHolder = BGANormalRefreshViewHolder(context, false)
        refreshViewHolder.setReleaseRefreshText(getString(R.string.xdk_release_refresh))
        refreshViewHolder.setPullDownRefreshText(getString(R.string.xdk_pull_down_refresh))
        refreshViewHolder.setRefreshingText(getString(R.string.xdk_release_refresh))
        // Without this holder the refresh layout has no header to show while pulling down.
        requireView().findViewById<BGARefreshLayout>(R.id.rf_cloud_station)
            .setRefreshViewHolder(refreshViewHolder)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_cloud_station_connect_stations)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Looks up the same RecyclerView a second time. The divider spacing comes from a dimension
        // resource and is cut to whole pixels by toInt().
        requireView().findViewById<RecyclerView>(R.id.rv_cloud_station_connect_stations).addItemDecoration(
            ItemSpaceDecoration(resources.getDimension(R.dimen.base_dimen_item_divider_x).toInt())
        )
        // Must be assigned here, because initListener attaches the click listener to this
        // instance.
        cloudStationAdapter = CloudStationAdapter()
        recyclerView.adapter = cloudStationAdapter

        val mapView = requireView().findViewById<FrameLayout>(R.id.fl_map)
        // Builds the map and both overlays inside the FrameLayout placeholder.
        initMapView(mapView)
    }

    override fun initListener(
        inflater: LayoutInflater,
        container: View,
        savedInstanceState: Bundle?
    ) {
        // Centers the map on the rover's last reported position.
        requireView().findViewById<ImageButton>(R.id.iv_cloud_station_connect_rover_location).setOnClickListener {
            setRoverLocation()
        }
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            dismiss()
        }
        // The search button only calls beginRefreshing, which fires the delegate below, so the
        // search button and a manual pull share one loading path.
        requireView().findViewById<Button>(R.id.btn_cloud_station_connect_search).setOnClickListener {
            onSearchCloudStation()
        }
        // 下拉刷新
        requireView().findViewById<BGARefreshLayout>(R.id.rf_cloud_station).setDelegate(object :
            BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                // 刷新数据
                getNearByStation()
            }

            // Returning false turns off load-more, so the list is only refreshed as a whole.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }
        })
        cloudStationAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            // The position comes from the adapter's touch handling.
            override fun onItemClick(holder: View, position: Int) {
                // getItem returns a nullable type, so a position with no item is ignored
                // instead of opening the dialog.
                val cloudStation: CloudStation? = cloudStationAdapter.getItem(position)
                if (cloudStation != null) {
                    onOpenSetCloudStationDialog(cloudStation)
                }
            }

            override fun onItemChildClick(holder: View, position: Int) {
            }

            // Returning false leaves the long press unconsumed.
            override fun onItemLongClick(holder: View, position: Int): Boolean {
                return false
            }
        })
    }

    private fun initMapView(mapView: FrameLayout) {
        // context!! throws if the fragment is not attached. Here it is attached, because initView
        // runs after the view exists.
        map = OsmMapImpl(context!!)
        mapView.addView(map.view)
        map.setTileSource(SatelliteTileSource())

        // 移动站位置
        roverLocationOverlay = OsmSimpleMyLocationOverlay(map).apply {
            // 获取地图容器的上下文
            val context = mapView.context

            // 获取Drawable资源对象
            val drawable = ContextCompat.getDrawable(context, R.drawable.xdk_ic_map_rover)
            // The icon is only replaced when the drawable resolves, so a missing resource leaves
            // the overlay's own icon.
            if (drawable != null) {
                setIcon(drawable)
            }
        }
        map.overlayManager.add(roverLocationOverlay)

        // 基站位置
        stationOverlay = OsmBaseStationOverlay(map)
        map.overlayManager.add(stationOverlay)
    }

    /**
     * Uses whatever position RTKDataRepo holds right now. It does not check whether the rover is
     * connected, so a missing fix centers the map on 0,0.
     */
    private fun setRoverLocation() {
        val rtkStatus: RTKStatus = RTKDataRepo.getInstance().rtkStatusData
        val deviceStatus = rtkStatus.deviceStatus
        map.camera.setCenter(LatLng(deviceStatus.latitude, deviceStatus.longitude))
        (roverLocationOverlay as? OsmSimpleMyLocationOverlay)?.setPosition(
            LatLng(deviceStatus.latitude, deviceStatus.longitude))
    }

    private fun onSearchCloudStation() {
        // Shows the refresh header and calls onBGARefreshLayoutBeginRefreshing, which runs
        // getNearByStation.
        requireView().findViewById<BGARefreshLayout>(R.id.rf_cloud_station).beginRefreshing()
    }

    private fun getNearByStation() {
        // 获取设备位置
        val rtkStatus: RTKStatus = RTKDataRepo.getInstance().rtkStatusData
        val deviceStatus = rtkStatus.deviceStatus
        val lat = deviceStatus.latitude
        val lng = deviceStatus.longitude

        // A deviceConnectStatus of zero or less counts as not connected. Each early return has to
        // call endRefreshing, or the pull header keeps spinning.
        if (rtkStatus.deviceConnectStatus <= 0) {
            val message: String = getString(R.string.xdk_rover_connect_not_connected)
            kit.showToast(message)
            kit.speak(message)
            requireView().findViewById<BGARefreshLayout>(R.id.rf_cloud_station).endRefreshing()
            return
        }

        // A coordinate of exactly 0.0 counts as having no position. For example, lat 0.0 with lng
        // 35.2 is still rejected, with the same not-connected message.
        if (rtkStatus.deviceStatus.latitude == 0.0 || rtkStatus.deviceStatus.longitude == 0.0) {
            val message: String = getString(R.string.xdk_rover_connect_not_connected)
            kit.showToast(message)
            kit.speak(message)
            requireView().findViewById<BGARefreshLayout>(R.id.rf_cloud_station).endRefreshing()
            return
        }
        val setting: Button = requireView().findViewById(R.id.btn_cloud_station_connect_search)
        // Disabled so no second request starts while one is running. The success and error
        // callbacks both turn it back on.
        setting.isEnabled = false

        // 获取附近基准站
        val cAgriRtk = Cloud.getRTK()
        EasyStoreHelper.getEasyStore().getBoolean("rtcm_test_service", false)

        // The radius constant is passed as a Double, together with the rover's current lat/lng.
        // Calling getNearlyStations only builds the Call. Nothing is sent until execute().
        val stations: Call<RtkApiResult<MutableList<RTKStation>>> =
            cAgriRtk.getNearlyStations("YOUR_RTK_APP_KEY", 0, lat, lng, CLOUD_STATION_RADIUS.toDouble(), 1)
        // Hidden again in both callbacks, so every path that starts the request also clears the
        // overlay.
        requireView().findViewById<LoadingFrameLayout>(R.id.ly_loading).show()
        // execute() is Retrofit's blocking call. Every view change from the result is posted back
        // through kit.runOnMainThread.
        Task.singleTask {
            val stationBeans = stations.execute().body()!!.data
            kit.runOnMainThread {
                // The dialog may have been dismissed while the request was running. In that case
                // requireView() would throw, so the callback stops here.
                if (!isAdded) return@runOnMainThread
                setting.isEnabled = true
                requireView().findViewById<BGARefreshLayout>(R.id.rf_cloud_station).endRefreshing()
                requireView().findViewById<LoadingFrameLayout>(R.id.ly_loading).hide()
                // Converts and sorts the station beans before handing them to updateUI.
                val cloudStations = updateCloudStation(stationBeans)
                updateUI(cloudStations)
            }
        }.error {
            // Mirrors the success path (button, refresh header, loading overlay), then shows the
            // exception message. A null message becomes an empty toast.
            kit.runOnMainThread {
                if (!isAdded) return@runOnMainThread
                setting.isEnabled = true
                requireView().findViewById<BGARefreshLayout>(R.id.rf_cloud_station).endRefreshing()
                requireView().findViewById<LoadingFrameLayout>(R.id.ly_loading).hide()
                // 提示错误信息
                kit.showToast(it.message?:"")
            }
        }.start()
    }

    /**
     * Resets the list and the map markers through clearCloudStation.
     */
    internal fun updateUI(cloudStations: List<CloudStation>) {
        clearCloudStation()
    }

    private fun clearCloudStation() {
        // Also reached from async callbacks, so it does nothing once the fragment is detached.
        if (!isAdded) return
        cloudStationAdapter.clear()
        (stationOverlay as? OsmBaseStationOverlay)?.clearCloudStation()
    }

    /**
     * Builds one CloudStation per bean. Every entry is marked online, and its distance to the
     * rover is set in meters, or left at 0.0 when the rover is not connected.
     */
    internal fun updateCloudStation(stationBeans: MutableList<RTKStation>): MutableList<CloudStation> {
        val cloudStations = mutableListOf<CloudStation>()
        val rtkStatus = RTKDataRepo.getInstance().rtkStatusData
        val deviceStatus = rtkStatus.deviceStatus
        // One GeoPoint is reused for each bean. Only the Double from distanceToAsDouble is kept,
        // so changing it on the next pass does not affect earlier entries.
        val geoPoint = GeoPoint(0.0, 0.0)
        val myLocation = GeoPoint(deviceStatus.latitude, deviceStatus.longitude)
        for (stationBean in stationBeans) {
            geoPoint.latitude = stationBean.lat
            geoPoint.longitude = stationBean.lng
            var distance: Double = 0.0
            if (rtkStatus.deviceConnectStatus > 0) {
                // osmdroid's distanceToAsDouble returns the great-circle distance in meters.
                distance = geoPoint.distanceToAsDouble(myLocation)
            }
            val cloudStation = CloudStation().apply {
                dev_id = stationBean.dev_id
                alt = stationBean.alt
                lat = stationBean.lat
                lng = stationBean.lng
                this.distance = distance
                fix_mode = stationBean.fix_mod
                name = stationBean.name
                sim_rssi = stationBean.sim_rssi
                station_id = stationBean.station_id
                utc = stationBean.utc
                work_mode = stationBean.work_mode
                isOnLine = true
            }
            // Inserting at index 0 reverses the API order, so beans [A, B, C] become [C, B, A].
            // sortBy is stable, so stations at equal distance, such as all 0.0 while disconnected,
            // keep that reversed order.
            cloudStations.add(0, cloudStation)
        }
        // Sorts ascending, so the nearest station comes first. A list of zero or one entries is
        // left as it is.
        if (cloudStations.size > 1) {
            // 按照距离进行升序排序
            cloudStations.sortBy { it.distance }
        }
        return cloudStations
    }

    /**
     * Asks for confirmation before changing the device. Only onYes continues to setRemoteStation,
     * and both buttons close the confirmation dialog.
     */
    private fun onOpenSetCloudStationDialog(cloudStation: CloudStation) {
        ConfirmDialogFragment().apply {
            setIcon(R.drawable.xdk_ic_warning)
            // The station_id is formatted into the confirmation text.
            setMessage(uiHelper.getString(R.string.xdk_connect_station_confirm_to_use_the_station, cloudStation.station_id))
            setCallback(object : DialogActionCallback() {
                override fun onYes(xDialogFragment: XDialogFragment?) {
                    setRemoteStation(cloudStation)
                    xDialogFragment?.dismiss()
                }

                override fun onNo(xDialogFragment: XDialogFragment?) {
                    xDialogFragment?.dismiss()
                }
            })
        }.show(fragmentManager)
    }

    /**
     * Needs an opened session from RTKDataRepo. The endpoint may be null and is passed on to setTo
     * unchanged.
     */
    private fun setRemoteStation(cloudStation: CloudStation) {
        val rtkStatus: RTKStatus = RTKDataRepo.getInstance().rtkStatusData
        val endpoint: IEndPoint? = RTKDataRepo.getInstance().endpoint
        val session: ISession? = RTKDataRepo.getInstance().session
        // Stops before the loading dialog appears, so this path has nothing to dismiss.
        if (session == null || !session.isOpened) {
            kit.showToast(getString(R.string.xdk_rover_connect_not_connected))
            return
        }
        // Dismissed in onPostExecute while this fragment is still added.
        val loadingDialogFragment: LoadingDialog = Dialogs.loading(R.string.xdk_setting_remote_station)
        loadingDialogFragment.show(fragmentManager)

        // The result codes are 0 when every command returned true, 1 when the device reported
        // failure, and 2 when any exception was thrown.
        var task = object : AsyncTask<Void, Int, Int>() {

            override fun onPreExecute() {
                super.onPreExecute()
                // Runs on the main thread before the background work starts, and resets the search
                // button's text, background and enabled state.
                requireView().findViewById<Button>(R.id.btn_cloud_station_connect_search).apply {
                    setText(R.string.xdk_search)
                    setBackgroundResource(R.drawable.xdk_selector_button_cancel)
                    isEnabled = true
                }
            }

            override fun doInBackground(vararg voids: Void?): Int {
                var isSuccess: Boolean

                //设置rtk配置信息和工作模式
                try {
                    // Copies the device's current altitude, position, pos_mode and request type
                    // from rtkStatus. Only remote_station_id comes from the chosen station.
                    val rtkConfig = RTKConfig()
                    rtkConfig.Altitude = rtkStatus.rtkConfig.altitude
                    rtkConfig.Latitude = rtkStatus.rtkConfig.latitude
                    rtkConfig.Longitude = rtkStatus.rtkConfig.longitude
                    rtkConfig.pos_mode = rtkStatus.rtkConfig.pos_mode
                    rtkConfig.Req_type = rtkStatus.rtkConfig.req_type
                    rtkConfig.remote_station_id = cloudStation.station_id
                    val api = RTKDataRepo.getInstance().api
                    val command: XRTKCommand<Boolean> = api.setRTKConfig(rtkConfig)

                    // This call is made with retry(30) and timeout(5000L). A null result counts as
                    // failure through ?: false.
                    isSuccess = session
                        .call(command)
                        .setTo(endpoint)
                        .retry(30)
                        .timeout(5000L)
                        .execute()
                        .getResult() ?: false

                    // 如果基准站是 NRF 类型则将基准站配置信息一并下发
                    if (cloudStation.isRnfActive) {
                        // Copies the station settings already held in rtkStatus. Nothing from the
                        // chosen cloud station goes into this config.
                        val stationConfig = StationConfig()
                        stationConfig.Station_Name = rtkStatus.stationConfig.station_Name
                        stationConfig.Station_id = rtkStatus.stationConfig.station_id
                        stationConfig.WorkMode = rtkStatus.stationConfig.workMode
                        stationConfig.Module_Port = rtkStatus.stationConfig.module_Port
                        stationConfig.Rtcm_Tx_Port = rtkStatus.stationConfig.rtcm_Tx_Port
                        stationConfig.Rtcm_Rx_Port = rtkStatus.stationConfig.rtcm_Rx_Port
                        stationConfig.NRF_Channel = rtkStatus.stationConfig.NRF_Channel
                        // In Kotlin ?: binds tighter than &&, so this reads isSuccess && (result
                        // ?: false). Because of the short-circuit, the station config is not sent
                        // at all when the RTK config failed.
                        val stationConfigCmd: XRTKCommand<Boolean> = api.setStationConfig(stationConfig)

                        // This is combined with the RTK config result. From here on, isSuccess is
                        // true only when both commands succeeded.
                        isSuccess = isSuccess && session
                            .call(stationConfigCmd)
                            .setTo(endpoint)
                            .execute()
                            .getResult() ?: false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any exception while sending config returns code 2, which is shown as the
                    // time-out message.
                    return 2
                }
                try {
                    val api = RTKDataRepo.getInstance().api
                    // The apply command is only sent after the earlier commands succeeded.
                    // Otherwise isSuccess stays false and the result is 1.
                    if (isSuccess) {
                        isSuccess = session
                            .call(api.apply())
                            .setTo(endpoint)
                            .execute()
                            .getResult() ?: false
                    }
                    return if (isSuccess) {
                        0
                    } else {
                        1
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An exception during apply also maps to 2.
                    return 2
                }
            }

            override fun onPostExecute(result: Int?) {
                // If this fragment has already been dismissed, it returns before touching the
                // loading dialog or showing toasts.
                if (!isAdded) return
                if (loadingDialogFragment.isAdded) loadingDialogFragment.dismiss()
                // doInBackground always returns 0, 1 or 2, so any other value falls through the
                // when without a toast.
                if (result == null) return
                when (result) {
                    0 -> {
                        // On success it closes this whole fragment and shows a toast with the
                        // station_id appended to the success text.
                        dismiss()
                        kit.showToast(
                            getString(R.string.xdk_station_setting_setting_success) +
                                    cloudStation.station_id
                        )
                    }
                    1 -> kit.showToast(getString(R.string.xdk_station_setting_fail))
                    2 -> kit.showToast(getString(R.string.xdk_station_setting_setting_time_out))
                }
            }
        }
        // onPreExecute runs at once on the calling thread, before the background work is queued.
        task.execute()
    }

    companion object {

        /**
         * Search radius passed to getNearlyStations for every lookup.
         */
        private const val CLOUD_STATION_RADIUS = 70000L
    }
}
