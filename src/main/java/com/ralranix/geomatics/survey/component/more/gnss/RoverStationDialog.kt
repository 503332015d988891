/*
 * Lists nearby cloud RTK base stations for one Uav, shows them on a satellite map with the drone
 * and the user's position, and connects the drone to the station the user applies. The uav
 * property must be set before the view is created, because view setup, onStart and onResume all
 * read it. Each resume centers the map on the drone and starts a station query; pull-to-refresh
 * runs it again, and a running query is cancelled first and also on pause. A result fills both the
 * list adapter and the map's station overlay. Applying a station runs a connect task, then starts
 * the XRTCM stream to the drone, notifies the OnApplyListener and closes the dialog.
 */
package com.ralranix.geomatics.survey.component.more.gnss

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.base.adapter.AbstractSelectAdapter
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.protocol.cors.interfaces.OnRequiredXRTCMListener
import com.ralranix.agri.protocol.cors.model.XRTCMInfo
import com.ralranix.geomatics.cloud.model.cloud.RTKStation
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.survey.map.interfaces.ILocationOverlay
import com.ralranix.geomatics.survey.map.interfaces.IUavOverlay
import com.ralranix.geomatics.survey.map.osmdroid.OsmdroidMapFactory
import com.ralranix.geomatics.survey.map.overlay.IRTKStationOverlay
import com.ralranix.geomatics.survey.map.overlay.RTKStationOverlay
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.extension.setSelected
import com.ralranix.geomatics.survey.utils.helper.LocationHelper
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.AbstractTask
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil

class RoverStationDialog : BaseDialogFragment() {

    /**
     * Built on first use with context!!, so it must first be touched while the fragment is
     * attached; initMap does that, and onDestroy disposes it.
     */
    private val map: IMap by lazy {
        OsmdroidMapFactory.createMap(context!!)
    }

    /**
     * Read by initMap, onStart, onResume, the station query, the distance text and the XRTCM
     * request, so it must be assigned before the dialog is shown or an
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var uav: Uav

    private var onApplyListener: OnApplyListener? = null

    /**
     * 搜索中
     */
    private var searching = false

    /**
     * 地面站覆盖物
     */
    private var stationMapOverlay: IRTKStationOverlay? = null

    /**
     * 无人机坐标
     */
    private var uavMarker: IUavOverlay? = null

    /**
     * 我的位置
     */
    private var locationOverlay: ILocationOverlay? = null

    /**
     * 当前的地面站ID
     */
    var currentStationId = 0

    /**
     * An inner class, so each bind reads this dialog's uav for distances and currentStationId for
     * the check mark.
     */
    private val adapter: RTKStationAdapter by lazy {
        RTKStationAdapter()
    }

    /**
     * The base class supplies the root; the station layout goes into it through setContentView,
     * and the dialog is made non-cancelable and full screen before the root is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.gnss_cloud_connection_v2)
        setCancelable(false)
        setFullScreen(true)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initMap()
        initListener()

    }

    override fun onStart() {
        super.onStart()
        // Passes the uav to the marker again on each start, so a uav assigned after the view was
        // built is still the one drawn.
        uavMarker?.uav = uav
    }

    override fun onResume() {
        super.onResume()
        // The drone position is read when the 500 ms delay ends, not when it is posted, so the map
        // centers on where the drone is at that moment.
        Handler().postDelayed({
            map.camera.setCenter(LatLng(uav.fcData.latitude, uav.fcData.longitude))
        }, 500)
        startGetCloudStations()
    }

    /**
     * Kept so a refresh, or onPause, can cancel the query still running before a new one starts.
     */
    var getCloudStationTask: AbstractTask<List<RTKStation>>? = null

    override fun onPause() {
        super.onPause()
        if (getCloudStationTask != null) {
            getCloudStationTask?.cancel()
        }
    }

    private lateinit var map_container: FrameLayout
    private lateinit var btn_locate_me: ImageButton
    private lateinit var btn_locate_uav: ImageButton

    /**
     * Runs from onViewCreated, where requireView already returns the view, so the refresh layout
     * and list can be looked up through it.
     */
    private fun initView(view: View) {
        map_container = view.findViewById(R.id.map_container)
        btn_locate_me = view.findViewById(R.id.btn_locate_me)
        btn_locate_uav = view.findViewById(R.id.btn_locate_uav)
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).run {
            setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
                // Returning false here means a pull at the bottom starts no load; only pull-down
                // triggers a query.
                override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                    return false
                }

                override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                    startGetCloudStations()
                }
            })

            val refreshViewHolder = BGANormalRefreshViewHolder(view.context, false)
            refreshViewHolder.setPullDownRefreshText(getString(R.string.refresh_view_message_drop_down_update))
            refreshViewHolder.setRefreshingText(getString(R.string.refresh_view_message_updating))
            refreshViewHolder.setReleaseRefreshText(getString(R.string.refresh_view_message_update_completed))
            setRefreshViewHolder(refreshViewHolder)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_stations).run {
            layoutManager = LinearLayoutManager(this@RoverStationDialog.context, RecyclerView.VERTICAL, false)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_stations).run {
            addItemDecoration(DividerItemDecoration(view.context, 1, this@RoverStationDialog.resources.getColor(R.color.geosurvey_color_divider)))
        }

        requireView().findViewById<RecyclerView>(R.id.rv_stations).run {
            // With no item animator, toggling a row's selection redraws it without a change
            // animation.
            itemAnimator = null
        }

        requireView().findViewById<RecyclerView>(R.id.rv_stations).run {
            adapter = this@RoverStationDialog.adapter
        }
    }

    private fun initMap() {
        // Zoom 15 is set before the overlays are added; every overlay is registered under a key
        // made from its interface name, and the drone marker's key also carries uav.sn so each
        // drone has its own entry.
        map.camera.zoomTo(15.0)
        uavMarker = OsmdroidMapFactory.createOverlay(map, IUavOverlay::class.java)
        uavMarker?.uav = uav
        uavMarker?.run {
            map.overlayManager.add(this, "${IUavOverlay::class.java.simpleName}${uav.sn}")
        }

        locationOverlay = OsmdroidMapFactory.createOverlay(map, ILocationOverlay::class.java)
        locationOverlay?.enableLocation()
        locationOverlay?.run {
            map.overlayManager.add(this, "${ILocationOverlay::class.java.simpleName}")
        }

        stationMapOverlay = OsmdroidMapFactory.createOverlay(map, IRTKStationOverlay::class.java)

        stationMapOverlay?.run {
            map.overlayManager.add(this, "${IRTKStationOverlay::class.java.simpleName}")
        }

        map.setTileSource(SatelliteTileSource())

        map_container.run {
            // Index 0 puts the map first in the container, so it is drawn under the locate buttons
            // and any other children.
            addView(map.view, 0)
        }
    }

    private fun initListener() {
        adapter.run {
            onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                // Toggles the tapped row; the camera moves only when the toggle leaves the row
                // selected, so deselecting keeps the current view.
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                    val item = (adapter as RTKStationAdapter).getItem(i)
                    item?.run {
                        adapter.toggle(i)
                        if (adapter.isSelected(i)) {
                            map.camera.setCenter(LatLng(this.lat, this.lng))
                        }
                    }
                }
            }

            onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                    when (view.id) {
                        // The apply button is registered as a child click in bind, so it is
                        // handled here, not by the row click.
                        R.id.btn_apply -> {
                            (adapter as RTKStationAdapter).getItem(i)?.run {
                                apply(station_id)
                            }
                        }
                    }
                }

            }
        }

        btn_locate_me.run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var lat: Double
                    var lng: Double
                    // The user's location comes from LocationHelper at click time; only the camera
                    // moves, no overlay is changed.
                    with(LocationHelper.getInstance(this@RoverStationDialog.context).location) {
                        lat = latitude
                        lng = longitude
                    }
                    this@RoverStationDialog.map.camera.setCenter(LatLng(lat, lng))
                }
            })
        }

        btn_locate_uav.run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    var lat: Double
                    var lng: Double
                    with(uav.fcData) {
                        lat = latitude
                        lng = longitude
                    }
                    // The drone marker is refreshed with the current uav before the camera is
                    // moved to it.
                    uavMarker?.uav = this@RoverStationDialog.uav
                    this@RoverStationDialog.map.camera.setCenter(LatLng(lat, lng))
                }
            })
        }

    }

    val handler: Handler by lazy {
        Handler()
    }


    private fun startGetCloudStations() {
        // The pull indicator is closed at once instead of waiting for the reply, and any earlier
        // query is cancelled so two replies cannot overwrite each other's list.
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
        if (getCloudStationTask != null) {
            getCloudStationTask?.cancel()
        }
        getCloudStationTask = GetCloudStationsTask(uav.fcData.latitude, uav.fcData.longitude, 2).onSuccess(object : AbstractTask.Action<List<RTKStation>> {
            override fun call(stations: List<RTKStation>) {
                // Callbacks can arrive after the dialog is detached; they then do nothing, because
                // the adapter and resources would no longer be usable.
                if (!isAdded) {
                    return
                }
                if (stations == null) {
                    return
                }
                for (s in stations) {
                    s.name = s.name.trimEnd(0.toChar())
                }
                onSearchResponse(stations)
            }
        }).onError(object : AbstractTask.Action<Throwable> {
            override fun call(t: Throwable) {
                if (!isAdded) {
                    return
                }
                if (t == null) {
                    return
                }
                // Shows the throwable's own message, falling back to the generic station error
                // text when it has none.
                ToastUtils.showErrorToast(t.message
                        ?: Res.getString(R.string.get_rtk_station_info_error))
                onSearchFailure(t)
            }
        }).start()
    }


    /**
     * Needs at least six satellites; with five or fewer it shows an error and leaves the list
     * untouched, otherwise it marks a search as running and empties the list.
     */
    private fun startRemoteSearch() {
        if (uav.fcData.satelliteNumber < 6) {
            ToastUtils.showErrorToast(R.string.gnss_cloud_base_search_fail_1)
            return
        }
        searching = true
        adapter.setNewData(null)
    }

    private fun onSearchFailure(t: Throwable?) {
        if (!isAdded) {
            return
        }
        searching = false
    }

    /**
     * The adapter gets a mutable copy of the result, and each station becomes an overlay entry
     * with radius 50.0 * 1000 = 50000, the same 50 km bound bind uses to flag distant stations.
     */
    private fun onSearchResponse(data: List<RTKStation>?) {
        if (!isAdded) {
            return
        }
        if (data == null) {
            return
        }
        adapter.setNewData(data.toMutableList())
        try {
            val stations = ArrayList<RTKStationOverlay.Station>()
            for (station in data) {
                stations.add(RTKStationOverlay.Station().apply {
                    id = station.station_id
                    name = station.name
                    lat = station.lat
                    lng = station.lng
                    radius = 50.0 * 1000
                    type = RTKStationOverlay.FIXED
                })
            }
            stationMapOverlay?.setStationList(stations)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ToastUtils.showErrorToast(Res.getString(R.string.gnss_cloud_base_search_fail) + ", ${e.message}")
        } finally {
            // Runs whether or not building the overlay failed, so searching never stays true after
            // a reply.
            searching = false
        }
    }

    /**
     * The host activity is captured before the task starts, so a success that arrives after
     * detaching can still close the progress dialog while the activity is not destroyed.
     */
    private fun apply(stationId: Int) {
        val hostActivity = activity
        val dialog = ProgressDialog(activity)
        dialog.setMessage(Res.getString(R.string.gnss_rtk_channel_setting_processing))
        dialog.isIndeterminate = true
        dialog.show()
        // On success the order is toast and speech (only while attached), close the progress
        // dialog, notify the listener, start the XRTCM stream, then dismiss; the stream starts
        // even when the dialog is no longer attached.
        ConnectCloudRTKStationTask(uav, stationId).onSuccess {
            if (isAdded) {
                ToastUtils.showToast(getString(R.string.gnss_detail_success))
                KitUtil.speak(getString(R.string.gnss_detail_success))
            }
            if (hostActivity != null && !hostActivity.isDestroyed) {
                dialog.dismiss()
            }
            onApplyListener?.onApply()
            connectXRTCM(stationId)
            if (isAdded) {
                dismiss()
            }
        }.onError {
            // Errors after detaching are ignored, including the progress dialog; while attached,
            // the failure is shown, spoken and the progress dialog closed.
            if (!isAdded) {
                return@onError
            }
            ToastUtils.showToast(getString(R.string.gnss_detail_rtk_failure))
            KitUtil.speak(getString(R.string.gnss_detail_rtk_failure))
            dialog.dismiss()
        }.start()
    }

    /**
     * Configures the uav's cloudRTCMManger with this uav and the station id widened to Long, then
     * connects with a listener that serves the request data and routes results.
     */
    private fun connectXRTCM(stationId: Int) {
        with(uav.cloudRTCMManger) {
            this.mUav = uav
            this.mXCloudStationId = stationId.toLong()
            this.connectXRTCM(object : OnRequiredXRTCMListener {
                override fun onPreRequest() {

                }

                // The drone position is read at each request, so the station receives where the
                // drone is at that time, not where it was when applying.
                override fun onRequiredXRTCMInfo(): XRTCMInfo {
                    val fcData = uav.fcData
                    return XRTCMInfo(stationId, fcData.latitude, fcData.longitude)
                }

                // Correction bytes are sent to the drone in packs only while the XRTCM link
                // reports connected; others are dropped.
                override fun onRequestRTCM(rtcm: ByteArray) {
                    if (isXRTCMConnected()) {
                        sendRtcmToUavByPack(rtcm)
                    }
                }

                override fun onRequestError(error: Throwable) {
                    if (isAdded) {
                        // Error and disconnect messages are posted through handler instead of
                        // shown in the callback, and only while the dialog is still attached.
                        handler.post({
                            ToastUtils.showErrorToast(Res.getString(R.string.rtk_statation_request_error) + " " + error.message)
                        })

                    }
                }

                override fun onDisconnect() {
                    if (isAdded) {
                        handler.post {
                            ToastUtils.showToast(R.string.rtk_statation_disconnect)
                        }

                    }
                }

            })
        }
    }

    fun setOnApplyListener(listener: OnApplyListener) {
        onApplyListener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the map view's resources; because map is lazy, this creates the map if nothing
        // touched it before.
        map.dispose()
    }

    interface OnApplyListener {
        fun onApply()
    }

    /**
     * Computes each row's distance text from the drone's current position, so a rebind after the
     * drone moves shows new numbers.
     */
    inner class RTKStationAdapter : AbstractSelectAdapter<RTKStation>(R.layout.item_gnss_rover_station) {
        override fun bind(vh: BaseViewHolder, item: RTKStation, isSelected: Boolean) {
            var isOutofDistance = false
            var distanceStr: String
            // A zero latitude or longitude is treated as an unknown position: the row shows an
            // unknown distance in red.
            if (item.lat == 0.0 || item.lng == 0.0) {
                distanceStr = Res.getString(R.string.gnss_unknown_distance)
                isOutofDistance = true
            } else {
                // Great-circle distance in meters: above 50000 shows the 50 km limit in red; above
                // 1000 shows kilometers to one decimal, so 12345 m becomes 12.3 km; otherwise
                // whole meters.
                val dist = SphericalUtil.computeDistanceBetween(LatLng(uav.fcData.latitude, uav.fcData.longitude),
                        LatLng(item.lat, item.lng))
                if (dist > 50 * 1000) {
                    //距离大于50公里
                    distanceStr = Res.getString(R.string.rtk_statation_more_distance, 50.toString())
                    isOutofDistance = true
                } else {
                    distanceStr = if (dist > 1000) {
                        Res.getString(R.string.rtk_statation_distance_km, FloatFormat.f1(dist / 1000.0))
                    } else {
                        Res.getString(R.string.rtk_statation_distance_m, FloatFormat.f0(dist))
                    }
                }

            }
            // A new tinted checkbox drawable is built for every bind and given its minimum size as
            // bounds so the image view can draw it.
            val tintList = AppCompatResources.getColorStateList(context!!, com.dorravia.support.design.dialog.R.color.support_dialog_checkbox_color)
            val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context!!, com.dorravia.support.design.dialog.R.drawable.support_dialog_selector_checkbox)!!)
            DrawableCompat.setTintList(drawable, tintList)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

            // The check mark is selected only when currentStationId is above zero and equals this
            // station, so with the default 0 no row is marked; in this adapter library, setGone's
            // flag means visible, so the apply button appears only on the selected row.
            vh.setText(R.id.tv_name, item.name)
                    .setText(R.id.tv_target_user, "${Res.getRTKDeviceWorkModeString(item.work_mode)}  #${item.station_id}")
                    .setText(R.id.tv_distance, Res.getString(R.string.rtk_statation_distace) + distanceStr)
                    .setTextColor(R.id.tv_distance, Res.getColor(if (isOutofDistance) R.color.base_color_red else R.color.geosurvey_color_text_light))
                    .setText(R.id.tv_altitude, "${Res.getString(R.string.rtk_statation_altitude)}${FloatFormat.f1(item.alt)}${Res.getString(R.string.rtk_station_distance_unit_m)}")
                    .setText(R.id.tv_rssi, Res.getString(R.string.rtk_statation_signal) + Res.getRTKStationRSSIString(item.sim_rssi))
                    .setImageDrawable(R.id.iv_checked, drawable)
                    .setSelected(R.id.iv_checked, currentStationId > 0 && item.station_id == currentStationId)
                    .setGone(R.id.btn_apply, isSelected)
                    .addOnClickListener(R.id.btn_apply)
        }

    }

}
