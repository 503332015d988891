/*
 * Shows a full-screen, non-cancelable dialog that lists cloud RTK base stations near a UAV, next
 * to a satellite map that draws the UAV, the phone's location and the stations as overlays. The
 * lifecycle drives the flow: onViewCreated builds the views, map and listeners, onStart clears the
 * list, and onResume runs GetCloudStationsTask from the UAV's coordinates. Its result fills both
 * the adapter and the station overlay. Selecting a row shows its apply button, which runs
 * ConnectCloudRTKStationTask and, on success, starts the XRTCM correction stream through the UAV's
 * cloud RTCM manager.
 */
package com.ralranix.geomatics.survey.component.more.gnss

import android.app.ProgressDialog
import android.content.Context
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
import java.util.ArrayList

class CloudStationDialog(): BaseDialogFragment() {

    /**
     * Station id that the adapter marks with a checked icon; 0 or any negative value marks no row,
     * because bind compares ids only when this is greater than 0.
     */
    var currentStationId:Int=0

    /**
     * Must be assigned before the view is created, because initMap, onStart, onResume and every
     * bind read it.
     */
    lateinit var uav: Uav

    private var locationOverlay: ILocationOverlay? =null
    private var uavMarker: IUavOverlay? =null
    private var stationMapOverlay: IRTKStationOverlay? =null


    private lateinit var  map_container: FrameLayout

    /**
     * Created on first access with context!!, so the first access has to come after the fragment
     * is attached; initMap is the first place that touches it.
     */
    private val map:IMap by lazy { OsmdroidMapFactory.createMap(context!!) }


    private lateinit  var btn_locate_me: ImageButton

    private lateinit var  btn_locate_uav: ImageButton

    private val adapter: RTKStationAdapter by lazy {  RTKStationAdapter() }

    /**
     * Holds the latest station request so that a new request or onPause can cancel the one already
     * running.
     */
    var getCloudStationTask: AbstractTask<List<RTKStation>>? = null
    /**
     * Set true by startRemoteSearch and cleared when a request succeeds or fails.
     */
    private var searching=false

    private var onApplyListener:OnApplyListener?=null;

    interface OnApplyListener {
        fun onApply()
    }

    fun setOnApplyListener(onApplyListener: OnApplyListener) {
        this.onApplyListener = onApplyListener
    }
    /**
     * A no-argument Handler binds to the Looper of the thread that first reads this lazy property.
     * The XRTCM callbacks post their toasts through it.
     */
    val handler: Handler by lazy { Handler() }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The dialog cannot be dismissed by back or outside taps, so it closes only through
        // dismiss() after a successful apply.
        setContentView(inflater, R.layout.gnss_cloud_connection_v2)
        isCancelable = false
        setFullScreen(true)
        return view
    }

    override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initMap()
        initListener()
    }

    override fun onStart() {
        super.onStart()
        uavMarker?.uav = uav
        // Checks the satellite count and clears the list before onResume fetches stations. The
        // fetch in onResume runs even when this returns early with fewer than 6 satellites.
        startRemoteSearch()
    }

    override fun onResume() {
       super.onResume()
        // Centers the map on the UAV 500 ms later, using the position it has at that moment. Each
        // resume creates a new Handler for this.
        Handler().postDelayed({map.camera.setCenter(LatLng(uav.fcData.latitude,uav.fcData.longitude))},500)
        // Runs on every resume, so returning to the dialog reloads the station list.
        startGetCloudStations()
    }

    override fun onPause() {
        super.onPause()
        // Cancels the pending request. Callbacks that still arrive are also dropped by their
        // isAdded checks.
        getCloudStationTask?.cancel()
    }

    private fun initView(view:View) {
        map_container = view.findViewById(R.id.map_container)

        btn_locate_me = view.findViewById(R.id.btn_locate_me)
        btn_locate_uav = view.findViewById(R.id.btn_locate_uav)

        val layout = requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
        val holder = BGANormalRefreshViewHolder(view.context, false)
        holder.setPullDownRefreshText(getString(R.string.refresh_view_message_drop_down_update))
        holder.setRefreshingText(getString(R.string.refresh_view_message_updating))
        holder.setReleaseRefreshText(getString(R.string.refresh_view_message_update_completed))
        layout.setRefreshViewHolder(holder)

        // A pull-down gesture reloads stations. startGetCloudStations ends the refresh animation
        // right away instead of waiting for the result.
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object :BGARefreshLayout.BGARefreshLayoutDelegate{
            override fun onBGARefreshLayoutBeginRefreshing(p0:BGARefreshLayout) {
                startGetCloudStations()
            }

            override fun onBGARefreshLayoutBeginLoadingMore(p0:BGARefreshLayout):Boolean {
                // Returning false turns off load-more, since the whole list arrives in one
                // response.
                return false
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rv_stations).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_stations).addItemDecoration(DividerItemDecoration(view.context,LinearLayoutManager.VERTICAL,resources.getColor(R.color.geosurvey_color_divider)))
        // With no item animator, rows that toggle selection rebind without a change animation.
        requireView().findViewById<RecyclerView>(R.id.rv_stations).itemAnimator=null
        requireView().findViewById<RecyclerView>(R.id.rv_stations).adapter = adapter
    }
    private fun initMap() {
        map.camera.zoomTo(15.0)
        uavMarker = OsmdroidMapFactory.createOverlay(map, IUavOverlay::class.java)
        uavMarker?.uav = uav
        // The overlay key adds the UAV serial number to the class name, so each UAV gets its own
        // entry in the overlay manager.
        uavMarker?.let { map.overlayManager.add(it, IUavOverlay::class.java.simpleName+it.uav.sn) }
        locationOverlay = OsmdroidMapFactory.createOverlay(map, ILocationOverlay::class.java)
        locationOverlay?.enableLocation()
        locationOverlay?.let {
            map.overlayManager.add(it, ILocationOverlay::class.java.simpleName)
        }
        stationMapOverlay = OsmdroidMapFactory.createOverlay(map, IRTKStationOverlay::class.java)
        stationMapOverlay?.let {
            map.overlayManager.add(it , IRTKStationOverlay::class.java.simpleName)
        }
        map.setTileSource(SatelliteTileSource())
        // Inserting at index 0 puts the map view under the container's other children, so it is
        // drawn first.
        map_container.addView(map.view, 0)
    }

    private fun initListener(){
        // Clicking a row toggles its selection in AbstractSelectAdapter. The map recenters only
        // when the row becomes selected, not when it is deselected.
        adapter.setOnItemClickListener({ adpater, view, p ->
            val station = adapter.getItem(p)
            station?.let {
                adapter.toggle(p)
                if (adapter.isSelected(p)) {
                    map.camera.setCenter(LatLng(it.lat, it.lng))
                }
            }
        })

        // btn_apply is registered as a child click in bind and is visible only on the selected
        // row, so apply always acts on the row the user picked.
        adapter.setOnItemChildClickListener({ adapter, view, p ->
            when (view.id) {
                R.id.btn_apply -> {
                    val station = (adapter as RTKStationAdapter).getItem(p)
                    station?.let {
                        applyRemote(it.station_id)
                    }
                }
            }
        })


        btn_locate_me.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view:View) {
                // Centers on the location LocationHelper reports, not on the UAV.
                val locationHelper = LocationHelper.getInstance(context)
                val point = locationHelper.getLocation()
                map.camera.setCenter(LatLng(point.latitude, point.longitude))
            }
        })

        btn_locate_uav.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view:View) {
                val fcData = uav.fcData
                val latitude = fcData.latitude
                val longitude = fcData.longitude
                // Assigning uav again updates the marker with the current fcData before the camera
                // moves.
                uavMarker?.uav = uav
                map.camera.setCenter(LatLng(latitude, longitude))
            }
        })
    }

    private fun startGetCloudStations(){
        // Stops any pull-down refresh animation first, so the spinner never waits on the network.
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
        // Cancelling the earlier task means only the newest request's result reaches the list.
        getCloudStationTask?.cancel()

        // The coordinates are read once here, so the search is centered on where the UAV is when
        // the request starts.
        val latitude = uav.fcData.latitude
        val longitude = uav.fcData.longitude
        getCloudStationTask = GetCloudStationsTask(latitude, longitude).onSuccess(object : AbstractTask.Action<List<RTKStation>> {
            override fun call(result: List<RTKStation>) {
                if (!isAdded) {
                    return
                }
                result ?: return
                result.forEach {
                    it.name=it.name.trimEnd('\u0000')
                }
                onSearchResponse(result)
            }
        }).onError(object : AbstractTask.Action<Throwable> {
            override fun call(error: Throwable) {
                if (!isAdded) {
                    return
                }
                error ?: return
                // Falls back to the generic station-info error text when the Throwable has no
                // message.
                ToastUtils.showErrorToast(error.message
                        ?: Res.getString(R.string.get_rtk_station_info_error))
                onSearchFailure(error)
            }
        }).start()

    }

    private fun startSearchWithDialog() {
        if (searching) {
            ToastUtils.showToast("正在搜索")
            return
        }
        startRemoteSearch()
    }

    private fun startRemoteSearch() {
        if (uav.fcData.satelliteNumber < 6) {
            ToastUtils.showErrorToast(R.string.gnss_cloud_base_search_fail_1)
            return
        }
        searching = true
        // Clearing the data empties the list and shows nothing until onSearchResponse supplies new
        // rows.
        adapter.setNewData(null)
    }

    private fun onSearchFailure(error: Throwable) {
        if (!isAdded) {
            return
        }
            searching = false
    }

    private fun onSearchResponse(result: List<RTKStation>?) {
        if (!isAdded) {
            return
        }
        result?:return

            // The adapter gets a mutable copy, so its later changes do not touch the result list.
            adapter.setNewData(result.toMutableList())
        try {
            val stationList=ArrayList<RTKStationOverlay.Station>()
            result.forEach {
                val station=RTKStationOverlay.Station()
                station.id = it.station_id
                station.name = it.name
                station.lat = it.lat
                station.lng = it.lng
                // Every overlay station gets a fixed 50000 m radius, the same 50 km limit the
                // adapter uses to flag out-of-range rows.
                station.radius = 50000.0
                station.type = RTKStationOverlay.FIXED
                stationList.add(station)
            }
            stationMapOverlay?.setStationList(stationList)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showErrorToast(Res.getString(R.string.gnss_cloud_base_search_fail)+", "+e.message)
        } finally {
            // searching is cleared in finally, so it resets even when building the overlay throws.
            searching = false
        }
    }

    private fun applyRemote(stationId:Int) {
        // The activity is captured before the async call so the success path can still check
        // whether that activity was destroyed after the fragment detached.
        val hostActivity = activity
        val progressDialog = ProgressDialog(activity as Context)
        progressDialog.setMessage(Res.getString(R.string.gnss_rtk_channel_setting_processing))
        progressDialog.isIndeterminate = true
        progressDialog.show()
        ConnectCloudRTKStationTask(uav, stationId).onSuccess(object : AbstractTask.Action<Boolean>{
            override fun call(result: Boolean) {
                if(isAdded){
                    val msg=getString(R.string.gnss_detail_success)
                    ToastUtils.showToast(msg)
                    KitUtil.speak(msg)
                }
                // On success the progress dialog is dismissed while its activity is alive, and the
                // listener notified and the XRTCM stream started even when the fragment is no
                // longer added; the toast, speech and closing this dialog need isAdded.
                if (hostActivity != null && !hostActivity.isDestroyed) {
                    progressDialog.dismiss()
                }
                onApplyListener?.onApply()
                connectXRTCM(stationId)
                if (isAdded) {
                    dismiss()
                }
            }
        }).onError(object :AbstractTask.Action<Throwable>{
            // When the fragment is no longer added, this returns before the toast, the speech and
            // the progress dialog dismissal.
            override fun call(error: Throwable) {
                if(!isAdded){
                    return
                }
                val msg=getString(R.string.gnss_detail_rtk_failure)
                ToastUtils.showToast(msg)
                KitUtil.speak(msg)
                progressDialog.dismiss()
            }
        }).start()
    }


    /**
     * Inner class, so bind can read the dialog's uav, context and currentStationId.
     */
    inner class RTKStationAdapter : AbstractSelectAdapter<RTKStation>(R.layout.item_gnss_rover_station) {
        override fun bind(vh:BaseViewHolder, item: RTKStation, isSelected:Boolean) {
            var isOutOfRange = false
            var dis = ""
            // A latitude or longitude of exactly 0.0 is treated as an unknown position. Such a row
            // shows the unknown-distance text and is colored as out of range.
            if (item.lat != 0.0 && item.lng != 0.0) {
                // The distance is measured from the UAV's current position when the row is bound,
                // not from the position used for the request.
                val distance = SphericalUtil.computeDistanceBetween(LatLng(uav.fcData.latitude,uav.fcData.longitude), LatLng(item.lat, item.lng))
                // Stations farther than 50 km are shown as out of range
                if (distance > 50 * 1000) {
                    dis = Res.getString(R.string.rtk_statation_more_distance, 50.toString() + "")
                    isOutOfRange = true
                } else {
                    // The value is in metres. For example, 12345 m passes 12.345 to FloatFormat.f1
                    // for the km string, while 850 m uses the metre string through FloatFormat.f0.
                    dis = if (distance > 1000) {
                        Res.getString(R.string.rtk_statation_distance_km, FloatFormat.f1(distance/1000))
                    } else {
                        Res.getString(R.string.rtk_statation_distance_m, FloatFormat.f0(distance))
                    }
                }
            } else {
                dis = Res.getString(R.string.gnss_unknown_distance)
                isOutOfRange = true
            }
            // A fresh tinted checkbox drawable is built for each bind. Its bounds are set to its
            // minimum size so it has a defined size before it is assigned.
            val colorStateList = AppCompatResources.getColorStateList(context!!, com.dorravia.support.design.dialog.R.color.support_dialog_checkbox_color)
            val wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context!!, com.dorravia.support.design.dialog.R.drawable.support_dialog_selector_checkbox)!!)
            DrawableCompat.setTintList(wrappedDrawable, colorStateList)
            wrappedDrawable.setBounds(0, 0, wrappedDrawable.minimumWidth, wrappedDrawable.minimumHeight)

            vh.setText(R.id.tv_name, item.name)
                    .setText(R.id.tv_target_user, Res.getRTKDeviceWorkModeString(item.work_mode) + "  #" + item.station_id)
                    .setText(R.id.tv_distance, Res.getString(R.string.rtk_statation_distace) + dis)
                    .setTextColor(R.id.tv_distance, Res.getColor(if (isOutOfRange) R.color.base_color_red else R.color.geosurvey_color_text_light))
                    .setText(R.id.tv_altitude, Res.getString(R.string.rtk_statation_altitude) + FloatFormat.f1(item.alt.toDouble()) + Res.getString(R.string.rtk_station_distance_unit_m))
                    .setText(R.id.tv_rssi, Res.getString(R.string.rtk_statation_signal) + Res.getRTKStationRSSIString(item.sim_rssi))
                    .setImageDrawable(R.id.iv_checked, wrappedDrawable)
                    .setSelected(R.id.iv_checked, if (currentStationId>0) item.station_id==currentStationId else  false)
                    .setGone(R.id.btn_apply, isSelected)
                    .addOnClickListener(R.id.btn_apply)

        }

    }


    /**
     * Sets the UAV and the station id, widened to Long, on the UAV's cloud RTCM manager before
     * connecting. The listener below supplies request info and receives correction data.
     */
    private fun connectXRTCM(stationId:Int) {
        val rtcm=uav.cloudRTCMManger
        rtcm.mUav = uav
        rtcm.mXCloudStationId = stationId.toLong()
        rtcm.connectXRTCM(object : OnRequiredXRTCMListener{
            override fun onRequiredXRTCMInfo(): XRTCMInfo {
                // The info is built on each call, so every request carries the UAV's latest
                // latitude and longitude.
                return XRTCMInfo( stationId,uav.fcData.latitude,uav.fcData.longitude)
        }

        override fun onRequestRTCM(bytes: ByteArray?) {
            // Null payloads are ignored. Bytes are forwarded to the UAV in packs only while the
            // manager reports the XRTCM link as connected.
            bytes?.let {
                if(rtcm.isXRTCMConnected()) {
                    rtcm.sendRtcmToUavByPack(bytes)
                }
            }
        }

        override fun onRequestError(throwable: Throwable?) {
            if(isAdded) {
              // The toast is posted through handler instead of shown from this callback's thread.
              // It appends the throwable's message, which may be null.
              handler.post { ToastUtils.showErrorToast(Res.getString(R.string.rtk_statation_request_error)+" "+throwable?.message) }
            }
        }

        override fun onDisconnect() {
            if(isAdded) {
                handler.post { ToastUtils.showToast(R.string.rtk_statation_disconnect) }
            }
        }

        override fun onPreRequest() {

        }
    })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the map created in the lazy property when the fragment is destroyed.
        map.dispose()
    }
}
