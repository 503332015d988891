/*
 * Lets the user pick a nearby cloud base station as the high-precision reference source, shown
 * both as a list and as map markers. initView builds the map through initMapView, sets up the list
 * and wires pull-down refresh to refreshBasePoints. refreshBasePoints queries the cloud RTK
 * service around localPosition on a background task, turns each result into a BaseStationPoint
 * and, on success, fills the adapter and basePointOverlay and zooms the map to them. Tapping a row
 * opens a yes/no prompt whose yes button calls startSetBaseSourceHighTask. The host must set
 * localPosition, and may set localStationId, before the first refresh.
 */
package com.xa.kit.widget.xrtk.station

import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.CommonItemTouchListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.OnItemGestureListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SelectableViewHolder
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SimpleDataAdapter
import com.xa.kit.widget.xrtk.station.interfaces.IBasePointOverlay
import com.xa.kit.widget.xrtk.station.interfaces.IBaseStationOverlay
import com.xa.kit.widget.xrtk.station.interfaces.IMyLocationOverlay
import com.xa.kit.widget.xrtk.station.overlay.BasePointOverlay
import com.xa.kit.widget.xrtk.station.overlay.BaseStationOverlay
import com.xa.kit.widget.xrtk.station.overlay.MyLocationOverlay
import com.xa.kit.widget.xrtk.util.BaseSourceController
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.rtk.model.RTKStation
import com.ralranix.cloud.rtk.model.RtkApiResult
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import retrofit2.Response
import java.net.UnknownHostException

class BaseSourceHighDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_base_source_high_dialog

    /**
     * Builds the map first so that map and the overlay fields exist before any click or refresh
     * callback can use them.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        initMapView(requireView().findViewById<FrameLayout>(R.id.ctn_map))
        requireView().findViewById<ImageButton>(R.id.btn_back)
            .setOnClickListener { dismiss() }

        // Centres on the vehicle position from RTKDataRepo's latest device status, not on
        // localPosition, so the two can differ.
        requireView().findViewById<ImageButton>(R.id.btn_location_me).setOnClickListener {
            val status = RTKDataRepo.instance.rtkStatusData
            val lat = status.deviceStatus.latitude
            val lng = status.deviceStatus.longitude
            map.camera.animateTo(LatLng(lat, lng))
        }

        // Fixed size is safe here because rows only change through the adapter's clear and addAll,
        // not through their own layout.
        requireView().findViewById<RecyclerView>(R.id.rv_list).let {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(container.context, LinearLayoutManager.VERTICAL, false)
            it.addItemDecoration(
                DividerItemDecoration(
                    container.context,
                    LinearLayoutManager.VERTICAL,
                    ContextCompat.getColor(container.context, R.color.base_color_divider)
                )
            )

            it.addOnItemTouchListener(
                CommonItemTouchListener(
                    container.context,
                    object : OnItemGestureListener() {
                        // getItem may return null for a stale position, and ?.let then skips the
                        // prompt entirely.
                        override fun onItemClick(view: View, position: Int) {
                            adapter.getItem(position)?.let { item: BaseStationPoint ->
                                val s = "${item.stationName}(ID ${item.stationId})"
                                val message = "使用 " + s + " 作为基准源？"
                                val spanMessage: SpannableStringBuilder = SpannableStringBuilder()
                                spanMessage.append(message)
                                // Both spans cover the first occurrence of s in message, so the
                                // station label gets the primary colour and bold weight over the
                                // same range.
                                spanMessage.setSpan(
                                    ForegroundColorSpan(
                                        Res.getColor(R.color.base_color_primary)
                                    ),
                                    message.indexOf(s),
                                    message.indexOf(s) + s.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                spanMessage.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    message.indexOf(s),
                                    message.indexOf(s) + s.length,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                )
                                // "No" only closes the prompt; "Yes" starts the set-source task.
                                YesNoDialog().setIcon(R.drawable.kit_ic_warning)
                                    .setMessage(spanMessage.toString())
                                    .setOnNoClick {
                                        it.dismiss()
                                    }
                                    .setOnYesClick {
                                        // Passes false so the controller uses the cloud path
                                        // rather than Bluetooth transfer; a null station id falls
                                        // back to "0".
                                        startSetBaseSourceHighTask(
                                            false,
                                            item.stationId ?: "0"
                                        )
                                    }
                                    .show(activity?.supportFragmentManager)
                            }
                        }
                    })
            )

            it.adapter = adapter
        }
        // The refresh header texts prompt the user to pull down to search for nearby cloud
        // stations and show search progress.
        val refreshViewHolder: BGANormalRefreshViewHolder = BGANormalRefreshViewHolder(container.context, false)
        refreshViewHolder.setPullDownRefreshText("下拉搜索附近的云基站")
        refreshViewHolder.setRefreshingText("正在搜索云基站")
        refreshViewHolder.setReleaseRefreshText("搜索完毕")
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setRefreshViewHolder(refreshViewHolder)
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                refreshBasePoints()
            }

            // Returning false means load-more never runs, so only a pull-down refresh fetches
            // stations.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }

        })
    }

    /**
     * Read inside the refresh task; if it is still unset when the task runs, Kotlin throws
     * UninitializedPropertyAccessException there.
     */
    lateinit var localPosition: ILatLng // 当前载具位置
    /**
     * Compared with each result's station_id to drop the station the vehicle already uses; with
     * the default 0, a station whose id is 0 is dropped.
     */
    var localStationId: Int = 0 // 当前载具关联基站的ID
    /**
     * Passed as the radius argument of the nearby-stations query.
     */
    private val searchRadius: Double = 70000.0
    /**
     * Created with the fragment, not in initView, so one adapter instance is reused across
     * refreshes.
     */
    private var adapter: BasePointAdapter = BasePointAdapter()

    /**
     * Cancels any refresh still running before starting a new one, so an older, slower query
     * cannot overwrite newer results.
     */
    private fun refreshBasePoints() {
        if (refreshTask != null && refreshTask!!.isRunning()) {
            refreshTask?.cancel()
        }
        // The Retrofit execute() call below is synchronous, so this block must stay on the task's
        // worker rather than the main thread.
        refreshTask = Task.singleTask {
            val lat = localPosition.getLatitude()
            val lng = localPosition.getLongitude()

            val list: ArrayList<BaseStationPoint> = ArrayList<BaseStationPoint>()
            val resp: Response<RtkApiResult<MutableList<RTKStation>>> =
                Cloud.getRTK().getNearlyStations(
                    "<RTK_API_KEY>",
                    0,
                    lat,
                    lng,
                    searchRadius,
                    1
                )
                    .execute()
            // A non-2xx response produces an empty list on the success path, not an error, so the
            // list and markers are simply cleared.
            if (resp.isSuccessful) {
                val stations: MutableList<RTKStation> = resp.body()!!.data
                for (i in 0 until stations.size) {
                    val station: RTKStation = stations[i]
                    // 跳过当前载具已关联的基站
                    if (station.station_id != localStationId) {
                        val point: BaseStationPoint = BaseStationPoint()
                        point.lat = station.lat
                        point.lng = station.lng
                        point.alt = station.alt
                        point.stationId = station.station_id.toString()
                        point.stationName = station.name
                        // SphericalUtil gives metres from the query point, which the view holder
                        // later shows as m or km.
                        point.distance = SphericalUtil.computeDistanceBetween(
                            LatLng(lat, lng),
                            LatLng(point.lat, point.lng)
                        )
                        // Every result from this query is marked cloud; radio stays false, so the
                        // radio label is hidden for these rows.
                        point.cloud = true
                        list.add(point)
                    }
                }
            }
            // Returns a read-only copy as the task result handed to success.
            list.toList()
        }.success {
            // The result can arrive after the dialog is dismissed; without this check requireView
            // would throw.
            if (isAdded()) {
                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                adapter.clear()
                adapter.addAll(it)
                adapter.notifyDataSetChanged()
                val points = ArrayList<ILatLng>()
                val bpList = ArrayList<IBasePointOverlay.BasePoint>()
                val bounds = ArrayList<LatLng>()
                // The inner it shadows the result list and names each BaseStationPoint in turn.
                it.forEach {
                    val point = IBasePointOverlay.BasePoint()
                    point.name = it.stationName
                    // Markers get zero radius, so only a point is drawn for each station.
                    point.radius = 0.0
                    point.position = LatLng(it.lat, it.lng)
                    bpList.add(point)
                    bounds.add(LatLng(it.lat, it.lng))
                    points.add(point.position)
                }
                // Replacing the list swaps out all previous markers, and invalidate below makes
                // the map redraw them.
                basePointOverlay.list = bpList
                map.camera.zoomToBounds(bounds, 0)
                map.invalidate()
            }
        }.error {
            // Every failure ends the refresh spinner, but only a missing host, meaning no network,
            // is reported to the user with a toast.
            it.printStackTrace()
            if (isAdded()) {
                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
                if (it is UnknownHostException) {
                    kit.showToast("没有网络，无法获取基站列表")
                }
            }
        }
        refreshTask?.start()
    }

    /**
     * Kept so refreshBasePoints can tell whether an earlier query is still running.
     */
    private var refreshTask: SingleTask<List<BaseStationPoint>>? = null

    private lateinit var map: IMap
    private lateinit var basePointOverlay: IBasePointOverlay
    private lateinit var baseStationOverlay: IBaseStationOverlay
    private lateinit var myLocationOverlay: IMyLocationOverlay

    /**
     * Creates an osmdroid map with satellite tiles and registers the three overlays under fixed
     * names before attaching the map view to the container.
     */
    private fun initMapView(mapView: FrameLayout) {
        map = OsmMapImpl(mapView.context)
        map.setTileSource(SatelliteTileSource())
        basePointOverlay = BasePointOverlay(map)
        baseStationOverlay = BaseStationOverlay(map)
        myLocationOverlay = MyLocationOverlay(map)
        map.overlayManager.add(basePointOverlay as IMapOverlay, "basePointOverlay")
        map.overlayManager.add(baseStationOverlay as IMapOverlay, "baseStationOverlay")
        map.overlayManager.add(myLocationOverlay as IMapOverlay, "myLocationOverlay")
        mapView.addView(map.view)
    }

    class BasePointAdapter : SimpleDataAdapter<BasePointViewHolder, BaseStationPoint>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasePointViewHolder =
            BasePointViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.xdk_item_base_station, parent, false)
            )

        /**
         * Binds only when the position is within range, so an out-of-range position leaves the row
         * as it was.
         */
        override fun onBindViewHolder(holder: BasePointViewHolder, position: Int) {
            if (position > -1 && position < itemCount) {
                val appInfo: BaseStationPoint = getItem(position)
                holder.bind(appInfo)
            }
        }
    }

    class BasePointViewHolder(itemView: View) : SelectableViewHolder(itemView) {
        private val tv_id: TextView = itemView.findViewById(R.id.tv_id)
        private val tv_name: TextView = itemView.findViewById(R.id.tv_name)
        private val tv_distance: TextView = itemView.findViewById(R.id.tv_distance)
        private val tv_altitude: TextView = itemView.findViewById(R.id.tv_altitude)
        private val tv_cloud: TextView = itemView.findViewById(R.id.tv_cloud)
        private val tv_radio: TextView = itemView.findViewById(R.id.item_radio)

        /**
         * Fills one row; a missing id shows "NO ID" and a missing name shows an empty string.
         */
        fun bind(data: BaseStationPoint) {
            tv_id.setText(
                if (data.stationId == null) "NO ID" else "ID " + data.stationId
            )
            tv_name.setText(if (data.stationName == null) "" else data.stationName)
            val res: Resources = itemView.getContext().getResources()
            tv_altitude.setText(
                res.getString(R.string.xdk_altitude).toString() + FloatFormat.f1(data.alt) + "m"
            )
            // Below 1 km the distance stays in metres; for example 1500.0 becomes f1(1.5) followed
            // by "km".
            if (data.distance < 1000.0) {
                tv_distance.setText(
                    res.getString(R.string.xdk_distance)
                        .toString() + FloatFormat.f1(data.distance) + "m"
                )
            } else {
                tv_distance.setText(
                    res.getString(R.string.xdk_distance)
                        .toString() + FloatFormat.f1(data.distance / 1000.0) + "km"
                )
            }
            if (data.radio) {
                tv_radio.setSelected(true)
                tv_radio.setVisibility(View.VISIBLE)
                // A channel of -1 or less counts as unknown and shows the unknown string instead
                // of a channel number.
                if (data.channel > -1) {
                    tv_radio.setText(
                        res.getString(
                            R.string.xdk_radio_channel_item,
                            data.channel
                        )
                    )
                } else {
                    tv_radio.setText(res.getString(R.string.xdk_unknown))
                }
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                // label shows.
                tv_radio.setVisibility(View.INVISIBLE)
            }
            if (data.cloud) {
                tv_cloud.setSelected(true)
                tv_cloud.setVisibility(View.VISIBLE)
            } else {
                // Same rule as the radio label: the cloud tag keeps its space when hidden.
                tv_cloud.setVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * Mutable row model filled by refreshBasePoints; distance is in metres, and channel -1 means
     * no known radio channel.
     */
    class BaseStationPoint {
        var stationId // 基站ID
                : String? = null
        var stationName // 基站名称
                : String? = null
        var lat // 纬度
                : Double = 0.0
        var lng // 经度
                : Double = 0.0
        var alt // 海拔
                : Double = 0.0
        var distance // 距离
                : Double = 0.0
        var cloud = false // 当前基站是否为云基站
        var radio = false // 当前基站是否为电台基站
        var channel = -1 // 当前基站对应的电台频道
    }

    /**
     * Sets up the controller's set-source chain: onBefore speaks a hint that depends on the
     * transfer mode, and the success and error callbacks speak the result inside safeUI; apply at
     * the end starts it.
     */
    internal fun startSetBaseSourceHighTask(
        useBluetoothTransfer: Boolean,
        stationId: String
    ) {
        BaseSourceController.instance.setBaseSourceHigh(useBluetoothTransfer, stationId)
            .onBefore {
                // The Bluetooth hint asks the user to keep the phone on because it relays
                // correction data; the other hint only asks them to wait for positioning.
                if (useBluetoothTransfer) {
                    kit.speak("高精度基准，正在使用手机蓝牙传输差分数据，请勿关闭手机")
                } else {
                    kit.speak("高精度基准，正在定位，请耐心等待")
                }
            }
            .onSuccess {
                safeUI {
                    kit.speak("设置成功")
                }
            }
            .onError {
                safeUI {
                    kit.speak("设置失败")
                }
            }
            .apply()
    }

}
