/*
 * Shows the current UAV's GNSS status in a bottom sheet with two swipeable pages. initView builds
 * a Pager1Fragment (satellites, fix mode, RTK station) and a GPSSummaryFragment (a table with one
 * row per receiver), gives both the UAV from UavManager.currentUav, and attaches them to a
 * ViewPager with a circle indicator. While resumed, the sheet listens on Bus for UIUpdateEvent,
 * toggles whiteMask from the UAV's online state and calls onUpdate on every Updatable page. The
 * summary page ignores that fan-out: it runs its own background SimpleTask that polls the flight
 * controller, started in onResume and cancelled in onPause.
 */
package com.ralranix.geomatics.survey.component.flight.bottomsheet

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput7ArgsData
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput7Data
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseFragmentAdapter
import com.ralranix.geomatics.survey.base.InfoBottomSheetBase
import com.ralranix.geomatics.survey.base.UavFragment
import com.ralranix.geomatics.survey.component.more.gnss.GNSSContentHelper
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.view.TextItemHolder
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus

import me.relex.circleindicator.CircleIndicator

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class InfoBottomSheetUavGNSSV2 : InfoBottomSheetBase() {

    /**
     * Must be assigned before the first onResume, because onUIUpdateEvent reads it straight away.
     */
    lateinit var uav: Uav
    private val adapter: BaseFragmentAdapter by lazy {
        BaseFragmentAdapter(childFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Runs the handler once by hand before registering, so the mask and pages show current
        // state at once instead of waiting for the next bus event.
        onUIUpdateEvent(UIUpdateEvent(0))
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // The mask is hidden only when both the UAV and its module at index 3 report online; if
        // either is offline, the mask stays visible.
        whiteMask.setVisible(!((uav.isOnline())&&(uav.moduleManager.isOnline(3))))
        // getItem returns the fragments stored by initView, so this reaches both pages, but only
        // Pager1Fragment's onUpdate does any work.
        for (i in 0 until adapter.getCount()) {
            val fragment = adapter.getItem(i)
            if (fragment is Updatable) {
                fragment.onUpdate(0)
            }
        }
    }

    class GPSSummaryFragment : UavFragment(), Updatable {
        /**
         * One receiver's values, filled by the polling task: lat and lng are raw values times
         * 1e-7, while alt and posAccuracy are raw values times 0.001.
         */
        class GpsInfo {
            var lat = 0.0
            var lng = 0.0
            var alt = 0.0
            var altAccuracy = 0.0
            var posAccuracy = 0.0
            var moduleIndex = 0
            var device = 0
            var index = 0
            var antenna = 0
            var fixMode = 0
            var satellites = 0
            var stationId = 0
            var diffAge = 0
        }

        /**
         * Holds a fixed three slots; slot i-1 receives the position for request index i, and
         * gpsUseIndex is matched against each slot's index to pick the highlighted row.
         */
        class GpsSummary {
            var gpsNum = 0
            var gpsUseIndex = 0
            var gps = arrayOf(GpsInfo(), GpsInfo(), GpsInfo())
        }

        /**
         * This same instance is written by the polling thread and passed to publishProgress on
         * every cycle.
         */
        internal var summary = GpsSummary()

        override fun getLayoutId(): Int {
            return R.layout.info_bottom_sheet_gnss_page3
        }

        /**
         * Left empty: this page refreshes from its own polling task rather than from the sheet's
         * event fan-out.
         */
        override fun onUpdate(timestamp: Long) {

        }

        /**
         * These lookups must finish before onResume, which passes item_title to updateTitles and
         * starts the task that writes to the other views.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            tv_gps_num = view.findViewById(R.id.tv_gps_num)
            tv_gps_use_index = view.findViewById(R.id.tv_gps_use_index)
            item_title = view.findViewById(R.id.item_title)
            item_gps1 = view.findViewById(R.id.item_gps1)
            item_gps2 = view.findViewById(R.id.item_gps2)
            item_gps3 = view.findViewById(R.id.item_gps3)
        }

        override fun onResume() {
            super.onResume()
            // Indexes are set to 1..3 on each resume so updateGpsItem can compare them with
            // gpsUseIndex to choose the highlight colour.
            summary.gps[0].index = 1
            summary.gps[1].index = 2
            summary.gps[2].index = 3
            updateTitles(item_title)
            startTask()
        }

        override fun onPause() {
            super.onPause()
            stopTask()
        }

        /**
         * Turns the reused row layout into a header row: every column gets a label string, left
         * gravity and the secondary text colour.
         */
        private fun updateTitles(v: View) {
            val tv_gps_index = v.findViewById<TextView>(R.id.tv_gps_index)
            val tv_gps_antenna = v.findViewById<TextView>(R.id.tv_gps_antenna)
            val tv_gps_satellites = v.findViewById<TextView>(R.id.tv_gps_satellites)
            val tv_gps_fixmode = v.findViewById<TextView>(R.id.tv_gps_fixmode)
            val tv_gps_lat = v.findViewById<TextView>(R.id.tv_gps_lat)
            val tv_gps_lng = v.findViewById<TextView>(R.id.tv_gps_lng)
            val tv_gps_alt = v.findViewById<TextView>(R.id.tv_gps_alt)
            val tv_gps_pos_accuracy = v.findViewById<TextView>(R.id.tv_gps_pos_accuracy)
            tv_gps_index.text = ""
            tv_gps_antenna.text = Res.getString(R.string.gps_info_antenna_text)
            tv_gps_satellites.text = Res.getString(R.string.gps_info_satellites_title)
            tv_gps_fixmode.text = Res.getString(R.string.gps_info_fixmode_title)
            tv_gps_pos_accuracy.text = Res.getString(R.string.gps_info_pos_accuracy)
            tv_gps_lat.text = Res.getString(R.string.gps_info_latitude)
            tv_gps_lng.text = Res.getString(R.string.gps_info_longitude)
            tv_gps_alt.text = Res.getString(R.string.gps_info_altitude)
            tv_gps_index.gravity = Gravity.LEFT
            tv_gps_antenna.gravity = Gravity.LEFT
            tv_gps_satellites.gravity = Gravity.LEFT
            tv_gps_fixmode.gravity = Gravity.LEFT
            tv_gps_lat.gravity = Gravity.LEFT
            tv_gps_lng.gravity = Gravity.LEFT
            tv_gps_alt.gravity = Gravity.LEFT
            tv_gps_pos_accuracy.gravity = Gravity.LEFT
            tv_gps_index.setTextColor(ContextCompat.getColor(v.context, R.color.geosurvey_color_text_2))
            tv_gps_antenna.setTextColor(ContextCompat.getColor(v.context, R.color.geosurvey_color_text_2))
            tv_gps_satellites.setTextColor(ContextCompat.getColor(v.context, R.color.geosurvey_color_text_2))
            tv_gps_fixmode.setTextColor(ContextCompat.getColor(v.context, R.color.geosurvey_color_text_2))
            tv_gps_lat.setTextColor(ContextCompat.getColor(v.context, R.color.geosurvey_color_text_2))
            tv_gps_lng.setTextColor(ContextCompat.getColor(v.context, R.color.geosurvey_color_text_2))
            tv_gps_alt.setTextColor(ContextCompat.getColor(v.context, R.color.geosurvey_color_text_2))
            tv_gps_pos_accuracy.setTextColor(ContextCompat.getColor(v.context, R.color.geosurvey_color_text_2))
        }

        /**
         * Fills one row from a GpsInfo; the row whose index equals gpsUseIndex gets the primary
         * colour, and the other rows get the secondary one.
         */
        private fun updateGpsItem(v: View, gps: GpsInfo, gpsUseIndex: Int) {
            val tv_gps_index = v.findViewById<TextView>(R.id.tv_gps_index)
            val tv_gps_antenna = v.findViewById<TextView>(R.id.tv_gps_antenna)
            val tv_gps_satellites = v.findViewById<TextView>(R.id.tv_gps_satellites)
            val tv_gps_fixmode = v.findViewById<TextView>(R.id.tv_gps_fixmode)
            val tv_gps_lat = v.findViewById<TextView>(R.id.tv_gps_lat)
            val tv_gps_lng = v.findViewById<TextView>(R.id.tv_gps_lng)
            val tv_gps_alt = v.findViewById<TextView>(R.id.tv_gps_alt)
            val tv_gps_pos_accuracy = v.findViewById<TextView>(R.id.tv_gps_pos_accuracy)
            val tv_gps_module_index = v.findViewById<TextView>(R.id.tv_gps_module_index)
            tv_gps_index.setTextColor(ContextCompat.getColor(v.context,
                    if (gps.index == gpsUseIndex) R.color.geosurvey_color_text else R.color.geosurvey_color_text_2))
            // Indexes above 2 are shown as 2, so index 3 reads "GPS-2"; the same mapping is
            // applied to the in-use label in onProgress.
            tv_gps_index.text = "GPS-" + (if (gps.index > 2) 2 else gps.index)
            // Antenna codes 0, 1 and 2 map to strings; any other code is shown raw in parentheses,
            // e.g. 5 becomes "(5)".
            val antenna = when (gps.antenna) {
                0 -> Res.getString(R.string.gps_info_antenna_no)
                1 -> Res.getString(R.string.gps_info_antenna_host)
                2 -> Res.getString(R.string.gps_info_antenna_vice)
                else -> "(" + gps.antenna + ")"
            }
            tv_gps_antenna.text = antenna
            tv_gps_satellites.text = "${gps.satellites}"
            // Fix-mode text is followed by the diff age with an "s" suffix, e.g. diffAge 3 gives
            // "<fix mode>(3s)".
            val info = String.format(
                "%s(%ss)",Res.getFixModeString(gps.fixMode),  gps.diffAge.toString()
            )
            tv_gps_fixmode.text = info
            tv_gps_lat.text = "${FloatFormat.f7(gps.lat)}"
            tv_gps_lng.text = "${FloatFormat.f7(gps.lng)}"
            tv_gps_alt.text = "${FloatFormat.f2(gps.alt)}"
            val accuracy: String = FloatFormat.f2(gps.posAccuracy)
            // The accuracy and module index are both logged; only the accuracy is written to a
            // view.
            val moduleIndex = gps.moduleIndex.toString()
            Timber.d("posAccuracy2:$accuracy")
            Timber.d("moduleIndex2:$moduleIndex")
            tv_gps_pos_accuracy.setText(accuracy)
        }

        lateinit var item_title: View
        lateinit var item_gps1: View
        lateinit var item_gps2: View
        lateinit var item_gps3: View
        lateinit var tv_gps_num: TextView
        lateinit var tv_gps_use_index: TextView

        /**
         * Holds at most one polling task at a time, because startTask cancels any running one
         * before creating the next.
         */
        private var task1: SimpleTask<GpsSummary, Boolean>? = null
        private fun startTask() {
            stopTask()
            task1 = object : SimpleTask<GpsSummary, Boolean>() {
                override fun onProgress(result: GpsSummary) {
                    // Progress can arrive after the fragment is detached, so the views are not
                    // touched unless the fragment is still added.
                    if (!isAdded) return
                    tv_gps_num.setText("2")
                    // A gpsUseIndex outside 1..3 shows as "[n] Unknown", e.g. 0 gives "[0]
                    // Unknown"; 1 gives "GPS-1", and both 2 and 3 give "GPS-2".
                    if ((1>result.gpsUseIndex)||(3<result.gpsUseIndex)){
                        tv_gps_use_index.text = "[${result.gpsUseIndex}] Unknown"
                    } else
                        tv_gps_use_index.text = "GPS-" + (if (result.gpsUseIndex == 3) 2 else result.gpsUseIndex)
                    updateGpsItem(item_gps1, result.gps[0], result.gpsUseIndex)
                    updateGpsItem(item_gps2, result.gps[1], result.gpsUseIndex)
                    updateGpsItem(item_gps3, result.gps[2], result.gpsUseIndex)
                }

                // Polls the flight controller for the GPS summary, then for each receiver's position
                override fun run(): Boolean {
                    // The !! throws if there is no local session, which ends run before the loop
                    // starts.
                    val session = SessionManager.localSession!!
                    // Loops until cancel clears isRunning. Each cycle sends one summary request,
                    // then three position requests 100 ms apart, then sleeps 800 ms. Each request
                    // has a 500 ms timeout and no retry, so a cycle takes about 1.1 s plus
                    // response time.
                    while (isRunning) {
                        try {
                            var res = session.call(CommandManager.fcCommand.getFCOutputData7(FCOutput7Data()))
                                .setTo(uav.localEndpoint!!)
                                .timeout(500)
                                .retry(0)
                                .execute()
                                .getResult() ?: throw RuntimeException("error")
                            Timber.d("$res")
                            summary.gpsNum = res.gpsNum
                            summary.gpsUseIndex = res.gpsUseIndex
                            summary.gps[0].moduleIndex = res.gps1ModuleIndex
                            summary.gps[0].device = res.gps1Device
                            summary.gps[0].antenna = res.gps1Antenna
                            summary.gps[0].fixMode = res.gps1FixMode
                            summary.gps[0].satellites = res.gps1NSV
                            summary.gps[0].stationId = res.gps1StationID
                            summary.gps[0].diffAge = res.gps1DiffAge
                            // Accuracy is scaled by 0.001, e.g. a raw 1500 gives 1.5.
                            summary.gps[0].posAccuracy = res.gps1PositionAccuracy.toDouble() * 0.001

                            summary.gps[1].moduleIndex = res.gps2ModuleIndex
                            summary.gps[1].device = res.gps2Device
                            summary.gps[1].antenna = res.gps2Antenna
                            summary.gps[1].fixMode = res.gps2FixMode
                            summary.gps[1].satellites = res.gps2NSV
                            summary.gps[1].stationId = res.gps2StationID
                            summary.gps[1].diffAge = res.gps2DiffAge
                            summary.gps[1].posAccuracy = res.gps2PositionAccuracy.toDouble() * 0.001

                            summary.gps[2].moduleIndex = res.gps3ModuleIndex
                            summary.gps[2].device = res.gps3Device
                            summary.gps[2].antenna = res.gps3Antenna
                            summary.gps[2].fixMode = res.gps3FixMode
                            summary.gps[2].satellites = res.gps3NSV
                            summary.gps[2].stationId = res.gps3StationID
                            summary.gps[2].diffAge = res.gps3DiffAge
                            summary.gps[2].posAccuracy = res.gps3PositionAccuracy.toDouble() * 0.001
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Progress is published once after the summary and again after the
                        // positions, so the table redraws twice per cycle.
                        publishProgress(summary)

                        // i is the 1-based receiver index sent in the request; its result is
                        // stored in slot i-1.
                        for (i in 1..3) {
                            try {
                                // An interrupted sleep is only logged and the loop carries on;
                                // only isRunning stops it.
                                Thread.sleep(100)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                            try {
                                val res = session.call(CommandManager.fcCommand.getFCOutputData7Args(
                                    FCOutput7ArgsData().apply {
                                        index = i
                                    }
                                    ))
                                    .setTo(uav.localEndpoint!!)
                                    .timeout(500)
                                    .retry(0)
                                    .execute()
                                    .getResult() ?: throw RuntimeException("error")
                                Timber.d("$res")
                                // Coordinates are scaled by 1e-7 and altitude by 1e-3, e.g. a raw
                                // latitude of 223456789 gives 22.3456789 and a raw altitude of
                                // 45678 gives 45.678. A failed request leaves the previous values
                                // in place.
                                summary.gps[i - 1].lat = res.Latitude * 1e-7
                                summary.gps[i - 1].lng = res.Longitude * 1e-7
                                summary.gps[i - 1].alt = res.Altitude * 1e-3
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        publishProgress(summary)
                        try {
                            Thread.sleep(800)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                    return true
                }
            }
            task1!!.start()
        }

        private fun stopTask() {
            // Cancels only a running task and leaves the reference in place; startTask replaces it
            // on the next resume.
            task1?.takeIf { it.isRunning }?.cancel()
        }
    }

    class Pager1Fragment : UavFragment(), Updatable {

        /**
         * All three rows go into the same container, in the order created in onViewCreated:
         * satellites, RTK mode, station.
         */
        private lateinit var prop_rtk_mode: TextItemHolder
        private lateinit var prop_satellite: TextItemHolder
        private lateinit var prop_station_id: TextItemHolder

        override fun getLayoutId(): Int {
            return R.layout.info_bottom_sheet_content_base
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            prop_satellite = TextItemHolder(requireView().findViewById<LinearLayout>(R.id.container)).setName(R.string.gnss_info_satellites)
            prop_rtk_mode = TextItemHolder(requireView().findViewById<LinearLayout>(R.id.container)).setName(R.string.gnss_info_rtk_mode)
            prop_station_id = TextItemHolder(requireView().findViewById<LinearLayout>(R.id.container)).setName(R.string.gnss_info_rtk_station_id)
        }

        override fun onResume() {
            super.onResume()
            // Refreshes the rows at once, then passes the UAV and its current RTK station id to
            // GNSSContentHelper.dispatchUpdateStationInfo.
            onUpdate(0)
            GNSSContentHelper.dispatchUpdateStationInfo(uav, uav.rtkData.stationId)
        }

        override fun onUpdate(timestamp: Long) {
            // The sheet calls onUpdate on every page, including before this fragment is attached
            // and its rows exist, so it returns early until it is added.
            if (!isAdded) return
            val fcData = uav.fcData

            prop_satellite.setText("${fcData.satelliteNumber}")
            val info = String.format(
                "%s(%ss)",Res.getFixModeString(fcData.fixMode),  fcData.rtkDiffAge.toString()
            )

            prop_rtk_mode.setText("${info}")
            // With no remote name the row shows the station id alone; otherwise it shows "name  |
            // id".
            if(uav.rtkData.remoteName==null) {
                prop_station_id.setText(String.format("%s", uav.rtkData.stationId))
            }else {
                prop_station_id.setText(String.format("%s  |  %s", uav.rtkData.remoteName, uav.rtkData.stationId))
            }
        }
    }

    override val titleRes: Int get() {
        return R.string.uav_gnss
    }

    override fun setContentView(): Int {
        return R.layout.info_bottom_sheet_paging
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        val page1Fragment = Pager1Fragment()
        val gpsSummaryFragment = GPSSummaryFragment()
        // The !! throws if no UAV is current; both pages read uav in onResume, so it must be set
        // before they are shown.
        gpsSummaryFragment.uav = UavManager.currentUav.value!!
        page1Fragment.uav = UavManager.currentUav.value!!

        // The order of adding sets the page order: the summary rows come first and the
        // per-receiver table second.
        adapter.add(page1Fragment)
        adapter.add(gpsSummaryFragment)

        // view is non-null here because initView is only called from onViewCreated.
        view!!.findViewById<ViewPager>(R.id.vp_pager).adapter = adapter
        view!!.findViewById<CircleIndicator>(R.id.indicator).setViewPager(view!!.findViewById(R.id.vp_pager))
    }
}
