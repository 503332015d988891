/*
 * Shows a full-screen dialog that searches the cloud for RTK base stations near a given position,
 * lists them with distance and altitude, and marks them on a satellite map. The caller sets
 * localPosition, and optionally localStationId, before the dialog resumes. onViewCreated builds
 * the map with its three overlays and wires up the list and the pull-to-refresh header. onResume
 * places the local marker, centres the camera and starts refreshBasePoints. That method runs a
 * SimpleTask whose result replaces both the adapter and the map overlay list. Tapping a row opens
 * a confirmation dialog, and confirming passes the chosen station to
 * BaseSourceHighApplyLogic.apply and then starts or stops the RTCM transfer.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.xa.xdk.common.postUI
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.logic.BaseSourceHighApplyLogic
import com.ralranix.agri.rtkbasesetting.logic.KitSingle
import com.ralranix.agri.rtkbasesetting.map.MapFactory
import com.ralranix.agri.rtkbasesetting.map.interfaces.IBasePointOverlay
import com.ralranix.agri.rtkbasesetting.map.interfaces.IBaseStationOverlay
import com.ralranix.agri.rtkbasesetting.map.interfaces.IMyLocationOverlay
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.util.AppConfig
import com.ralranix.agri.rtkbasesetting.util.ContentRes
import com.ralranix.agri.rtkbasesetting.util.SessionManager
import com.ralranix.agri.rtkbasesetting.widget.FullScreenDialog
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.CommonItemTouchListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.OnItemGestureListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SelectableViewHolder
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.SimpleDataAdapter
import com.ralranix.cloud.Cloud
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil

import java.net.UnknownHostException

class BaseSourceHighDialog : FullScreenDialog() {

    /**
     * Any search result whose station_id equals this value is left out of the list, so the user's
     * own station is not offered as its own base source. It defaults to 0.
     */
    var localStationId = 0
    /**
     * This is the search centre, the origin for each listed distance and the position of the local
     * marker. It is lateinit and is first read in onResume, so it must be assigned before the
     * dialog resumes or that read throws.
     */
    lateinit var localPosition: ILatLng

    private lateinit var basePointOverlay: IBasePointOverlay
    private lateinit var baseStationOverlay: IBaseStationOverlay//我的位置
    private lateinit var myLocationOverlay: IMyLocationOverlay
    private lateinit var map: IMap

    /**
     * Holds at most one search. Each refresh cancels the previous task if it is still running
     * before replacing it, so results from an older search are not meant to overwrite newer ones.
     */
    private var refreshTask: SimpleTask<Void, List<BaseStationPoint>>? = null
    /**
     * This value and sessionManager are only captured in onCreate. The handlers below read
     * RTK.data directly so they always see the current status.
     */
    private var rtkBaseData: RtkBaseData? = null
    private var sessionManager: SessionManager? = null

    override fun getLayoutId(): Int {
        return R.layout.rtkbasesetting_dialog_basesource_high
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rtkBaseData = RTK.data
        sessionManager = RTK.session
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            dismiss()
        }
        // Each overlay is created against this map and registered with its overlay manager under a
        // name before the map view is put into the container.
        val mapFactory = MapFactory.getInstance()
        map = mapFactory.createMap(view.context)
        //卫星图
        map.setTileSource(SatelliteTileSource())

        basePointOverlay = mapFactory.createOverlay(map, IBasePointOverlay::class.java)
        baseStationOverlay = mapFactory.createOverlay(map, IBaseStationOverlay::class.java)
        myLocationOverlay = mapFactory.createOverlay(map, IMyLocationOverlay::class.java)

        map.overlayManager.add(basePointOverlay, "basePointOverlay")
        map.overlayManager.add(baseStationOverlay, "baseStationOverlay")
        map.overlayManager.add(myLocationOverlay, "myLocationOverlay")


        val mapContainer = requireView().findViewById<FrameLayout>(R.id.ctn_map)
        mapContainer.addView(map.view)
        // Reads RTK.data when the button is tapped, so the camera moves to the latest reported
        // receiver position rather than to localPosition.
        requireView().findViewById<ImageButton>(R.id.btn_location_me).setOnClickListener {
            val data = RTK.data
            map.camera.animateTo(
                LatLng(
                    data.status.latitude,
                    data.status.longitude
                )
            )
        }
        // The list scrolls vertically with a divider between rows. Taps are detected by a touch
        // listener instead of per-row click handlers.
        requireView().findViewById<RecyclerView>(R.id.rv_list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_list)
            .layoutManager = LinearLayoutManager(
            view.context,
            RecyclerView.VERTICAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.rv_list)
            .addItemDecoration(
                DividerItemDecoration(
                    view.context,
                    LinearLayout.VERTICAL,
                    ContextCompat.getColor(view.context, R.color.base_color_divider)
                )
            )
        requireView().findViewById<RecyclerView>(R.id.rv_list)
            .addOnItemTouchListener(
                CommonItemTouchListener(
                    view.context,
                    object : OnItemGestureListener() {
                        // Looks up the tapped row through the adapter field. That field is swapped
                        // on every successful refresh, so the position always refers to the list
                        // currently attached. A null item does nothing.
                        override fun onItemClick(view: View, position: Int) {
                            val data = adapter.getItem(position)
                            if (data != null) {
                                // For example, a station named "Field A" with id 42 gives "Field
                                // A(ID 42)". This exact text is what gets searched for in the
                                // formatted message.
                                val name = data.stationName + "(ID ${data.stationId})"
                                val text =
                                    getString(R.string.rtkbasesetting_create_base_source, name)
                                // The result is -1 when the formatted string does not contain the
                                // name verbatim. In that case no colour or bold span is applied.
                                val startIndex = text.indexOf(name)

                                val builder = SpannableStringBuilder()
                                builder.append(text)

                                if (startIndex != -1) {
                                    builder.setSpan(
                                        ForegroundColorSpan(ContentRes.getColor(R.color.rtkbasesetting_primary)),
                                        startIndex,
                                        startIndex + name.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    builder.setSpan(
                                        StyleSpan(Typeface.BOLD),
                                        startIndex,
                                        startIndex + name.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }

                                // The confirmation dialog shows an extra checkable option. Its
                                // checked state decides how RTCM data is delivered after a
                                // successful apply.
                                YesNoDialog()
                                    .setIcon(R.drawable.kit_ic_warning)
                                    .setMessage(builder.toString())
                                    .setOptionText(R.string.xdk_mobile_rtcm_data)
                                    .setOptionVisible(true)
                                    .setOnNoClick {
                                        it.dismiss()
                                    }
                                    .setOnYesClick { dialog ->
                                        val useBluetooth = dialog.isOptionChecked()
                                        val sid = data.stationId
                                        // Passes the station id, or "0" when it is null, together
                                        // with the receiver's current latitude and longitude. The
                                        // two lambdas are the failure callback and the success
                                        // callback, in that order.
                                        logic.apply(useBluetooth,
                                            sid ?: "0",
                                            RTK.data.status.latitude,
                                            RTK.data.status.longitude,
                                            { e ->
                                                activity?.runOnUiThread {
                                                    KitSingle.mainKit?.speak(getString(R.string.rtkbasesetting_setting_failed))
                                                }
                                            },
                                            {
                                                // Dismissing the dialog and speaking the result are
                                                // posted to the UI thread. The RTCM transfer change
                                                // below runs directly in the success callback and
                                                // does not wait for the posted block.
                                                postUI(this) {
                                                    dismiss()
                                                    KitSingle.mainKit?.speak(getString(R.string.rtkbasesetting_setting_succeed))
                                                }
                                                if (useBluetooth) {
                                                    // Converts the id back to a number, so "42" becomes
                                                    // 42L. A null or non-numeric id becomes 0.
                                                    RTK.rtcmTransfer.stationId = sid?.toLongOrNull() ?: 0
                                                    RTK.rtcmTransfer.start()
                                                } else {
                                                    RTK.rtcmTransfer.stop()
                                                }
                                            })
                                    }
                                    .show(activity?.supportFragmentManager)

                            }
                        }
                    }
                )
            )
        // Attaches the initial empty adapter. Each successful refresh replaces it.
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        val rvListRefreshViewHolder = BGANormalRefreshViewHolder(
            view.context,
            false
        )
        // These three strings replace the refresh header's default texts for pulling, refreshing
        // and releasing.
        rvListRefreshViewHolder.setPullDownRefreshText(getString(R.string.rtkbasesetting_drop_down_search_cloud_station))
        rvListRefreshViewHolder.setRefreshingText(getString(R.string.rtkbasesetting_searching_cloud_station))
        rvListRefreshViewHolder.setReleaseRefreshText(getString(R.string.rtkbasesetting_search_completed))
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
            .setRefreshViewHolder(rvListRefreshViewHolder)
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
            .setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
                // A pull-down starts a new search. refreshBasePoints cancels any search still
                // running, so repeated pulls do not stack tasks.
                override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                    refreshBasePoints()
                }

                // Returning false declines load-more, so pull-down is the only gesture that
                // triggers a search.
                override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                    return false
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // A new Data object is given to the overlay and then filled in place. This runs on every
        // resume, so returning to the dialog re-centres the map and searches again.
        val localData = IBaseStationOverlay.Data()
        baseStationOverlay.data = localData
        localData.name = getString(R.string.rtkbasesetting_your_mobile_station)
        localData.position = LatLng(localPosition)
        map.camera.setCenter(localPosition.latitude, localPosition.longitude)
        refreshBasePoints()
    }

    /**
     * Stops a search started while the dialog was visible. onResume starts a fresh one when the
     * dialog comes back.
     */
    override fun onPause() {
        super.onPause()
        refreshTask?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }

    /**
     * Builds a new task on each call, registers success and error handlers, then starts it. The
     * handlers must be registered before start() so a fast result is not missed.
     */
    private fun refreshBasePoints() {
        refreshTask?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        refreshTask = object : SimpleTask<Void, List<BaseStationPoint>>() {
            override fun run(): List<BaseStationPoint> {
                // Latitude and longitude are read once when run() executes. Every distance in this
                // search is measured from the same point.
                val lat = localPosition.latitude
                val lng = localPosition.longitude
                val dataList = mutableListOf<BaseStationPoint>()
                // execute() blocks until the cloud answers, and the search radius comes from
                // AppConfig. A thrown exception, such as a failed host lookup, goes to the onError
                // handler.
                val response = Cloud.rtk.getNearlyStations(
                    "YOUR_RTK_API_KEY", 0,
                    lat,
                    lng,
                    AppConfig.searchRadius, 1
                ).execute()
                // A non-successful response, a null body or a body status other than 200 all
                // return an empty list. onSuccess then clears the list and the map markers.
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null && body.status == 200) {
                        val data = body.data
                        for (i in 0 until data.size) {
                            val item = data[i]
                            if (item!!.station_id!! != localStationId) {
                                val bean = BaseStationPoint()
                                bean.lat = item.lat
                                bean.lng = item.lng
                                bean.alt = item.alt
                                // The numeric id is stored as a string, and the apply handler
                                // parses it back to a Long.
                                bean.stationId = item.station_id.toString()
                                bean.stationName = item.name
                                // The great-circle distance is in metres. For example, a station
                                // 0.01 degree of latitude north of the centre is about 1112 m
                                // away, which bind shows as a km value.
                                bean.distance = SphericalUtil.computeDistanceBetween(
                                    LatLng(
                                        lat,
                                        lng
                                    ), LatLng(bean.lat, bean.lng)
                                )
                                // Marks the row as a cloud result, which makes the cloud badge
                                // visible in bind.
                                bean.cloud = true
                                dataList.add(bean)
                            }
                        }
                    }
                }
                return dataList
            }
        }
        refreshTask!!.onSuccess(object : SimpleTask.Action<List<BaseStationPoint>> {
            override fun call(data: List<BaseStationPoint>) {
                // The task can finish after the dialog is detached. requireView would throw then,
                // so nothing is touched unless the dialog is still added.
                if (isAdded) {
                    requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
                        .endRefreshing()

                    // A fresh adapter takes the place of the previous one, so each refresh
                    // shows only the stations it just returned.
                    adapter = BasePointAdapter()
                    adapter.addAll(data)
                    // The new adapter must be attached to the view, and the click handler reads
                    // the same field, so taps resolve against these results.
                    requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
                    adapter.notifyDataSetChanged()

                    // Each station becomes an overlay point with its name, its position and a
                    // radius of 0.0. The same positions are also collected to fit the camera.
                    val basePoints = mutableListOf<ILatLng>()
                    val list = mutableListOf<IBasePointOverlay.BasePoint>()
                    val basePoints2 = mutableListOf<LatLng>()
                    for (i in data) {
                        val basePoint = IBasePointOverlay.BasePoint()
                        basePoint.name = i.stationName
                        basePoint.radius = 0.0
                        val position = LatLng(i.lat, i.lng)
                        basePoint.position = position
                        list.add(basePoint)
                        basePoints2.add(LatLng(i.lat, i.lng))

                        basePoints.add(basePoint.position)
                    }
                    // Assigning the list replaces every marker from the previous search. The
                    // camera then fits all returned positions, and invalidate redraws the map.
                    basePointOverlay.list = list
                    map.camera.zoomToBounds(basePoints2, 0)
                    map.invalidate()
                }
            }
        })
        refreshTask!!.onError(object : SimpleTask.Action<Throwable> {
            override fun call(data: Throwable) {
                data.printStackTrace()
                if (isAdded) {
                    requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
                        .endRefreshing()
                    // Only a failed host lookup gets a user-facing no-network toast. Other errors
                    // just end the refresh animation after the stack trace is printed.
                    if (data is UnknownHostException) {
                        iKit.showToast(getString(R.string.rtkbasesetting_common_nonetwork))
                    }
                }
            }
        })
        refreshTask!!.start()
    }

    /**
     * Each row is bound from the adapter's item at that position using the item layout below.
     */
    class BasePointAdapter :
        SimpleDataAdapter<BasePointViewHolder, BaseStationPoint>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasePointViewHolder {
            return BasePointViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.rtkbasesetting_item_basestation,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: BasePointViewHolder, position: Int) {
            // Positions outside 0 until itemCount are skipped, so binding never reads past the
            // current data.
            if (position > -1 && position < itemCount) {
                val data = getItem(position)
                holder.bind(data)
            }
        }
    }

    /**
     * Each item view's child views are looked up once here, and bind then only sets their text and
     * visibility.
     */
    class BasePointViewHolder(itemView: View) : SelectableViewHolder(itemView) {
        private val tv_id = itemView.findViewById<TextView>(R.id.tv_id)
        private val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        private val tv_distance = itemView.findViewById<TextView>(R.id.tv_distance)
        private val tv_altitude = itemView.findViewById<TextView>(R.id.tv_altitude)
        private val tv_cloud = itemView.findViewById<TextView>(R.id.tv_cloud)
        private val tv_radio = itemView.findViewById<TextView>(R.id.item_radio)

        fun bind(data: BaseStationPoint) {
            // A null id shows "NO ID". Otherwise the text is "ID " followed by the id.
            tv_id.text = if (data.stationId == null) "NO ID" else "ID ${data.stationId}"
            tv_name.text = data.stationName ?: ""
            val resources = itemView.context.resources
            tv_altitude.text = "${resources.getString(R.string.rtkbasesetting_altitude)}${
                FloatFormat.f1(data.alt)
            }m"

            // Below 1000 m the distance is shown in metres, otherwise it is divided by 1000 and
            // shown in km. For example, 850.0 gives the value 850.0 with "m", and 2500.0 gives 2.5
            // with "km".
            if (data.distance < 1000) {
                tv_distance.text =
                    "${resources.getString(R.string.distance)}${FloatFormat.f1(data.distance)}m"
            } else {
                tv_distance.text = "${resources.getString(R.string.distance)}${
                    FloatFormat.f1((data.distance / 1000.00))
                }km"
            }
            // The radio badge shows the channel when channel is above -1, and otherwise shows the
            // unknown text. INVISIBLE keeps the badge's space, so row layouts stay aligned.
            if (data.radio) {
                tv_radio.isSelected = true
                tv_radio.visibility = View.VISIBLE
                tv_radio.text = if (data.channel > -1) {
                    resources.getString(R.string.radio_channel_item, data.channel)
                } else {
                    resources.getString(R.string.rtkbasesetting_unknown)
                }
            } else {
                tv_radio.visibility = View.INVISIBLE
            }
            if (data.cloud) {
                tv_cloud.isSelected = true
                tv_cloud.visibility = View.VISIBLE
            } else {
                tv_cloud.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * This is a public var that each successful refresh reassigns. Both the list view and the
     * click handler read it.
     */
    var adapter: BasePointAdapter = BasePointAdapter()

    /**
     * distance is in metres from localPosition. channel -1 means no channel is known. radio and
     * cloud drive the two row badges.
     */
    class BaseStationPoint {
        var stationId: String? = null
        var stationName: String? = null
        var distance: Double = 0.0
        var alt: Double = 0.0
        var lat: Double = 0.0
        var lng: Double = 0.0
        var radio: Boolean = false
        var channel: Int = -1
        var cloud: Boolean = false
    }

    interface OnApplyListener {
        fun onApply(point: BaseStationPoint)
    }

    /**
     * There is one apply logic instance per dialog, and it is used by the confirmation dialog's
     * Yes handler.
     */
    val logic = BaseSourceHighApplyLogic()
}
