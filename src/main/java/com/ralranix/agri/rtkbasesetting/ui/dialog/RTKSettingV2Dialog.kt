/*
 * Shows the RTK base station's state in a full-screen dialog and lets the user change its name,
 * station id and base source. The chart is built once in onViewCreated: eight series renderers,
 * and eight XYSeries kept in mSeries. onResume registers on EventBus and draws RTK.data. Each
 * UIUpdater.Event reads RTK.data again and repaints the station rows, the RTCM lamps, the battery
 * text and the cell-voltage bars. A station id comes from the cloud in rentStationIdTask and is
 * then written to the device by setStationIdTask. Base source choices go through a cached bottom
 * sheet that opens one of four flows.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.GpsTimeUtil
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.logic.LowApplyLogic
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.ui.activity.RTKDeviceVersionActivity
import com.ralranix.agri.rtkbasesetting.util.Constants
import com.ralranix.agri.rtkbasesetting.util.ContentRes
import com.ralranix.agri.rtkbasesetting.util.SessionManager
import com.ralranix.agri.rtkbasesetting.util.UIUpdater
import com.ralranix.agri.rtkbasesetting.util.UTC
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.rtk.model.RTKRentStationId
import com.dorravia.support.geo.LatLng
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import org.achartengine.ChartFactory
import org.achartengine.GraphicalView
import org.achartengine.chart.BarChart
import org.achartengine.model.XYMultipleSeriesDataset
import org.achartengine.model.XYSeries
import org.achartengine.renderer.XYMultipleSeriesRenderer
import org.achartengine.renderer.XYSeriesRenderer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RTKSettingV2Dialog : BaseDialogFragment() {

    /**
     * Sizes mSeries, the series renderers and the x-axis text labels, so these three stay the same
     * length.
     */
    private val MAX_CELLS = 8
    /**
     * Cell voltage in volts below which a bar is painted red; for example, 2480 mV becomes 2.48,
     * which is below 2.5.
     */
    private val mLowVoltage = 2.5

    /**
     * One series per cell slot, created in buildBarDataset. updateChart reuses them by index, and
     * each holds at most one point.
     */
    private lateinit var mSeries: Array<XYSeries>
    private lateinit var mChart: GraphicalView
    private lateinit var mDataset: XYMultipleSeriesDataset

    override fun getLayoutId(): Int {
        return R.layout.rtkbasesetting_activity_setting
    }

    private lateinit var mRenderer: XYMultipleSeriesRenderer

    /**
     * Set in onCreate from RTK.session, so reading it earlier throws the lateinit error.
     */
    lateinit var sessionManager: SessionManager

    /**
     * Uses Locale.US so the digits in the GPS time stay ASCII whatever the device locale is.
     */
    private val gpsTimeFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private val lowApplyLogic = LowApplyLogic()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = RTK.session
    }

    override fun show(fragmentManager: FragmentManager?) {
        // The flags are set before super.show so the base class sees them when it shows the
        // dialog.
        setFullScreen(true)
        setTopBarVisible(false)
        super.show(fragmentManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both builders must run before updateChart, which first runs from onResume after this
        // method; buildBarDataset also fills mSeries.
        mRenderer = buildBarRenderer()
        mDataset = buildBarDataset()
        // With the STACKED type, each single-point series is drawn as its own bar at its x index.
        mChart = ChartFactory.getBarChartView(context, mDataset, mRenderer, BarChart.Type.STACKED)
        requireView().findViewById<FrameLayout>(R.id.ctn_chart).addView(
            mChart,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        super.initListener(inflater, container, savedInstanceState)

        requireView().findViewById<TextSaoItem>(R.id.item_station_name).actionClickable = true

        requireView().findViewById<TextSaoItem>(R.id.item_station_name).setOnClickAction {
            showStationRenameDialog()
        }

        requireView().findViewById<TextSaoItem>(R.id.item_station_id).actionClickable = true

        requireView().findViewById<TextSaoItem>(R.id.item_station_id).setOnClickAction {
            rentStationIdTask()
        }

        // The share-code and APN rows get listener objects that hold this fragment, not lambdas.
        requireView().findViewById<ButtonSaoItem>(R.id.item_sharecode).setClickAction(ShareCodeClickListener(this))
        requireView().findViewById<ButtonSaoItem>(R.id.item_apn).setClickAction(NetworkMenuClickListener(this))
        requireView().findViewById<TextSaoItem>(R.id.about_rtk__item).actionClickable = true
        requireView().findViewById<TextSaoItem>(R.id.about_rtk__item).setOnClickAction {
            Log.i("ypz", "about 點擊了")
            RTKDeviceVersionActivity().show(childFragmentManager)
        }

        // Unregisters before dismissing, so no event can reach views that are being torn down.
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            EventBus.getDefault().unregister(this)
            dismiss()
        }

        requireView().findViewById<TextSaoItem>(R.id.item_base_source).actionClickable = true

        requireView().findViewById<TextSaoItem>(R.id.item_base_source).setOnClickAction {
            gotoSettingBaseSourceDialog()
        }
    }

    /**
     * Events arrive only between onResume and onPause. This first draw therefore covers whatever
     * RTK.data already holds.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        updateViews(RTK.data)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread so views can be touched directly. The event's contents are ignored
     * and the current RTK.data snapshot is drawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdated(event: UIUpdater.Event) {
        val data = RTK.data
        updateViews(data)
    }

    private fun updateViews(data: RtkBaseData) {
        updateStationViews(data)
        updateBatteryViews(data)
    }

    private fun updateStationViews(data: RtkBaseData) {
        val connected = data.connected

        requireView().findViewById<TextSaoItem>(R.id.item_station_id).text = data.stationId.toString()
        requireView().findViewById<TextSaoItem>(R.id.item_station_id).actionClickable = false
        requireView().findViewById<TextSaoItem>(R.id.item_station_name).text = data.stationName
        requireView().findViewById<TextSaoItem>(R.id.item_station_name).actionClickable = true

        // While either coordinate-collection status is active, the base source row is blanked.
        // Otherwise its text comes from collectType and sourceType.
        if (data.status.systemStatus == Constants.STATUS_COLLECT_COORD || data.status.systemStatus == Constants.STATUS_COLLECT_LOW_COORD) {
            requireView().findViewById<TextSaoItem>(R.id.item_base_source).text = ""
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_base_source).text = ContentRes.collectTypeToString(
                    data.status.collectType,
                    data.status.sourceType
                )
        }
        requireView().findViewById<TextSaoItem>(R.id.item_base_source).actionClickable = true

        // Share code can be used only while the station is connected.
        requireView().findViewById<ButtonSaoItem>(R.id.item_sharecode).isEnabled = connected

        requireView().findViewById<ButtonSaoItem>(R.id.item_sharecode).actionClickable = true

        // GPS week and time of week are turned into a timestamp by GpsTimeUtil and printed with
        // the fixed pattern above.
        requireView().findViewById<TextSaoItem>(R.id.gps_time_item).text = gpsTimeFormatter.format(
                GpsTimeUtil.getTimestamp(
                    data.status.gpsWeek,
                    data.status.gpsITOW
                )
            )

        // RTCM lamps show the reported state only when the station is online with a fixed
        // solution. Otherwise 0 clears all five lamps.
        if (data.online && data.status.fixMode == Constants.FIX_MODE_FIX) {
            updateRTCM(data.status.oem6RtcmState)
        } else {
            updateRTCM(0)
        }
    }

    /**
     * Each lamp is selected when every bit of its mask is set in state. For example, state =
     * RTCM_GPS or RTCM_STATION lights only the 1074 and 1006 lamps.
     */
    private fun updateRTCM(state: Int) {
        requireView().findViewById<ImageView>(R.id.item_rtcm_1074).isSelected =
            state and Constants.RTCM_GPS == Constants.RTCM_GPS
        requireView().findViewById<ImageView>(R.id.item_rtcm_1084).isSelected =
            state and Constants.RTCM_GLONASS == Constants.RTCM_GLONASS
        requireView().findViewById<ImageView>(R.id.item_rtcm_1124).isSelected =
            state and Constants.RTCM_BEIDOU == Constants.RTCM_BEIDOU

        requireView().findViewById<ImageView>(R.id.item_rtcm_1006).isSelected =
            state and Constants.RTCM_STATION == Constants.RTCM_STATION
        requireView().findViewById<ImageView>(R.id.item_rtcm_1033).isSelected =
            state and Constants.RTCM_RECEIVER == Constants.RTCM_RECEIVER
    }

    /**
     * Raw values are scaled before formatting: voltage and current by 1000, temperature by 10. A
     * voltage of 12345 is formatted from 12.345, and a negative current shows the charging text
     * instead of amps.
     */
    private fun updateBatteryViews(data: RtkBaseData) {
        requireView().findViewById<TextSaoItem>(R.id.info_battery_type)
            .text = ContentRes.batteryTypeToString(data.status.batteryType)
        requireView().findViewById<TextSaoItem>(R.id.info_battery_voltage)
            .text = FloatFormat.f1(data.status.batteryVoltage / 1000.0) + "V"
        requireView().findViewById<TextSaoItem>(R.id.info_battery_current).text = if (data.status.batteryCurrent < 0)
                getString(R.string.charging)
            else
                FloatFormat.f2(data.status.batteryCurrent / 1000.0) + "A"
        requireView().findViewById<TextSaoItem>(R.id.info_battery_temperature)
            .text = FloatFormat.f1(data.status.batteryTemperature / 10.0) + "℃"

        // Solar batteries hide the current and temperature rows. Nothing here makes them visible
        // again if the type later changes.
        if (data.status.batteryType == Constants.BATTERY_TYPE_SOLAR) {
            requireView().findViewById<TextSaoItem>(R.id.info_battery_current).visibility = View.GONE
            requireView().findViewById<TextSaoItem>(R.id.info_battery_temperature).visibility = View.GONE
        }

        updateChart(data.status.batteryCellVoltages)
    }

    /**
     * The dialog starts with the current name and checks input before its apply listener runs.
     */
    private fun showStationRenameDialog() {
        val oldName = RTK.data.stationName
        EditTextDialog().apply {
            text = oldName
            title = getString(R.string.rtkbasesetting_setting_station_name)
            message = getString(R.string.rtkbasesetting_hin_station_name)
            applyButtonText = getString(R.string.rtkbasesetting_modify)
            textValidator = (object : EditTextDialog.Validator {
                override fun onValidate(text: String): EditTextDialog.Validator.Result {
                    val result = EditTextDialog.Validator.Result()
                    // Empty text is rejected first, then the byte limit. For example, 8 three-byte
                    // CJK characters make 24 bytes and pass, but 9 make 27 and fail.
                    when {
                        text.isEmpty() -> {
                            result.success = false
                            result.message = getString(R.string.rtkbasesetting_edittext_error_notnull)
                        }

                        // station name is limited to 24 bytes of UTF-8
                        text.toByteArray().size > 24 -> {
                            result.success = false
                            result.message = getString(R.string.rtkbasesetting_exceed_length)
                        }

                        else -> {
                            result.success = true
                        }
                    }
                    return result
                }
            })
            // The listener gets this fragment, not the EditTextDialog that the apply block
            // targets.
            onApplyListener = StationRenameListener(this@RTKSettingV2Dialog)
        }
            .show(childFragmentManager)
    }

    /**
     * Runs three device calls in order: read the station config, write it back with the new id,
     * then apply. A thrown exception, a false result or a null result!! ends the task and goes to
     * SetStationIdErrorHandler.
     */
    private fun setStationIdTask(session: ISession?, endpoint: IEndPoint, stationId: Int) {
        // Taken before the task starts, so the success handler gets the same resource context.
        val res = ContentRes.context
        Task.singleTask {
            if (session == null) {
                throw RuntimeException(getString(R.string.rtkbasesetting_communication_failed))
            }
            // The whole config is read first, so every field except Station_id is written back as
            // the device reported it.
            val config = session.call(RTK.api.getStationConfig() as ICommand<StationConfig>).setTo(endpoint).execute().result!!
            config.Station_id = stationId
            if (!(session.call(RTK.api.setStationConfig(config) as ICommand<Boolean>).setTo(RTK.endpoint).execute().result!!)) {
                throw RuntimeException(getString(R.string.rtkbasesetting_setting_failed))
            }
            // Apply is sent only after the set call returned true.
            if (!(session.call(RTK.api.apply() as ICommand<Boolean>).setTo(endpoint).execute().result!!)) {
                throw RuntimeException(getString(R.string.rtkbasesetting_config_failed))
            }
        }
            .success(SetStationIdSuccessHandler(this, res))
            .error(SetStationIdErrorHandler(this))
            .start()
    }

    /**
     * Asks the cloud for a station id for this device's position, then passes it to
     * setStationIdTask. Any check that fails throws a message string, which goes to
     * RentStationIdErrorHandler.
     */
    private fun rentStationIdTask() {
        val res = ContentRes.context
        Task.singleTask<Int> {
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                throw RuntimeException(res.getString(R.string.rtkbasesetting_common_nonetwork))
            }
            val status = RTK.data.status
            val workmode = status.workMode
            val lat = status.latitude
            val lng = status.longitude
            // A position needs more than 6 satellites and not both coordinates at exactly 0. For
            // example, 6 satellites fail, 7 satellites at (0, 0) fail, and 7 at (0, 10) pass.
            if (status.satellites <= 6 || lat == 0.0 && lng == 0.0) {
                throw RuntimeException(res.getString(R.string.rtkbasesetting_common_noposition))
            }
            // The device id is sent as a hex string. The GPS week and time of week become a UTC
            // timestamp, which is divided by 1000 before it is sent.
            val response = Cloud.getRTK().rentStationId(
                "YOUR_RTK_API_KEY",
                HexString.valueOf(RTK.data.info.deviceId, ""),
                -1,
                lat,
                lng,
                workmode,
                (UTC.getUTCTimestamp(
                    status.gpsWeek.toLong(),
                    status.gpsITOW
                )) / 1000
            ).execute()

            // Failures are checked at three levels: HTTP status, a missing body, then the API
            // status in the body. The code found is added to the message.
            if (!response.isSuccessful) {
                throw RuntimeException(res.getString(R.string.rtkbasesetting_common_httperror) + response.code())
            }
            val body = response.body()
                ?: throw RuntimeException(res.getString(R.string.rtkbasesetting_common_cloud_nobody))
            if (body.status != 200) {
                throw RuntimeException(res.getString(R.string.rtkbasesetting_common_cloud_apierror) + body.status)
            }
            // The last expression is the task's Int result, which success receives as it.
            body.data.station_id
        }.success() {
            // The session is read from RTK.session at this point, so a missing session reaches the
            // null check inside setStationIdTask.
            setStationIdTask(RTK.session.session, RTK.endpoint, it)
        }.error(RentStationIdErrorHandler(this)).start()

    }

    /**
     * Rebuilds the dataset from scratch on each update. The loop covers indices 0 until size - 4,
     * so a 12-entry array plots bars 0 to 7 and an array of 4 or fewer plots none.
     */
    private fun updateChart(cellVoltages: IntArray) {
        mDataset.clear()
        for (i in 0 until cellVoltages.size - 4) {
            mSeries[i].clear()
            val value: Double = cellVoltages[i] / 1000.0
            // Each bar is recolored on every update, so a cell that recovers above the threshold
            // goes back to the theme's primary color.
            if (value < mLowVoltage) {
                mRenderer.getSeriesRendererAt(i).color = ContextCompat.getColor(activity!!, R.color.base_color_red)
            } else {
                val typedValue = TypedValue()
                context!!.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
                mRenderer.getSeriesRendererAt(i).color = typedValue.data
            }
            // The x value is the cell index, matching the text label i + 1 added in
            // buildBarRenderer.
            mSeries[i].add(i.toDouble(), value)
            mDataset.addSeries(mSeries[i])
        }
        safeUI {
            mChart.invalidate()
        }
    }

    /**
     * The series are added to the dataset as they are created, so the first chart has eight series
     * to match the eight renderers.
     */
    private fun buildBarDataset(): XYMultipleSeriesDataset {
        val dataset = XYMultipleSeriesDataset()
        mSeries = Array(MAX_CELLS) { XYSeries(null).apply { dataset.addSeries(this) } }
        return dataset
    }

    /**
     * Sets fixed axes. The y axis runs from 2.3 to 4.5, and the x axis from -1 to MAX_CELLS, which
     * leaves an empty slot on each side of bars 0 to 7.
     */
    private fun buildBarRenderer(): XYMultipleSeriesRenderer {
        val res = context!!
        val bgColor = ContextCompat.getColor(res, R.color.rtkbasesetting_background)
        val textColor = ContextCompat.getColor(res, R.color.base_color_text)
        ContextCompat.getColor(res, R.color.base_color_text_light)
        val renderer = XYMultipleSeriesRenderer().apply {
            // The 64-pixel left margin makes room for the right-aligned y labels.
            margins = intArrayOf(0, 64, 0, 0)
            setAntialiasing(true)
            marginsColor = bgColor
            setBackgroundColor(bgColor)
            setShowGrid(false)//网格
            xLabelsAlign = Paint.Align.CENTER//x轴坐标网格对齐方式
            setYLabelsAlign(Paint.Align.RIGHT)//Y轴坐标网格对齐方式
            yLabelsPadding = 8f//y坐标刻度的字体距离柱的距离
            yLabelsVerticalPadding = 0f//y坐标刻度的字体距离柱的距离
            barWidth = 48f//柱宽
            isPanEnabled = false
            setZoomEnabled(false)
            xAxisColor = textColor // xy轴颜色
            xAxisMin = -1.0
            xAxisMax = MAX_CELLS.toDouble()
            yAxisColor = textColor // xy轴颜色
            yAxisMin = 2.3
            yAxisMax = 4.5
            // setXLabels(0) turns off numeric x labels, so only the text labels "1" to "8" added
            // below are drawn.
            setXLabels(0)
            labelsTextSize = 28f
            for (i in 0 until MAX_CELLS) {
                addXTextLabel(i.toDouble(), "${i + 1}")
                val r = XYSeriesRenderer().apply {
                    chartValuesFormat = DecimalFormat("0.0")
                    color = ContextCompat.getColor(res, R.color.base_color_primary)
                    chartValuesTextAlign = Paint.Align.CENTER
                    setShowLegendItem(false)
                    chartValuesTextSize = 28f
                    isDisplayChartValues = true
                }
                addSeriesRenderer(r)
            }
        }
        return renderer
    }

    /**
     * Created on first use and kept, so later taps show the same sheet again.
     */
    private var datumBotttomSheet: RTKSettingDatumBotttomSheet? = null

    private fun gotoSettingBaseSourceDialog() {
        val activity = activity ?: return
        val manager = activity.supportFragmentManager

        // If a sheet is cached, it is shown. Otherwise one is built, cached, given its click
        // action and shown.
        datumBotttomSheet?.also {
            it.show(manager, "datum")
        } ?: initDataumBottomSheet(manager)?.let {
            datumBotttomSheet = it

            // A choice dismisses the sheet and starts the matching flow with the activity's
            // fragment manager. It then dismisses this dialog too.
            it.datumClickAction = { datum ->
                datumBotttomSheet?.dismiss()
                when (datum) {
                    is HighPrecisionCollectionDatum -> {
                        gotoSettingBaseSourceHigh(manager)
                    }

                    is HighSamplingCorsDatum -> {
                        gotoSettingBaseSourceCROS(manager)
                    }

                    is LowPrecisionCollectionDatum -> {
                        gotoSettingBaseSourceLow(manager)
                    }

                    is InputDatum -> {
                        gotoSettingBaseSourceManual(manager)
                    }
                }
                dismiss()
            }

            it.show(manager, "datum")
        }
    }

    /**
     * Four entries, each with an icon and the same string resource passed twice.
     */
    private fun initDataumBottomSheet(supportFragmentManager: FragmentManager): RTKSettingDatumBotttomSheet {
        return RTKSettingDatumBotttomSheet(
            listOf(
                HighPrecisionCollectionDatum(
                    R.drawable.xdk_ic_set_benchmark_high_precision,
                    R.string.high_precision_collection, R.string.high_precision_collection
                ),
                HighSamplingCorsDatum(
                    R.drawable.xdk_ic_set_benchmark_cors,
                    R.string.high_sampling_cors, R.string.high_sampling_cors
                ),
                LowPrecisionCollectionDatum(
                    R.drawable.xdk_ic_set_benchmark_low_precision,
                    R.string.rtkbasesetting_collect_type_03, R.string.rtkbasesetting_collect_type_03
                ),
                InputDatum(
                    R.drawable.xdk_ic_set_benchmark_input,
                    R.string.rtkbasesetting_collect_type_01, R.string.rtkbasesetting_collect_type_01
                )
            ),
        )

    }

    /**
     * A high-precision collection needs fixMode of at least 1, more than 6 satellites, and a
     * position not within 1e-7 of (0, 0) on both axes. Otherwise a failure dialog is shown
     * instead.
     */
    private fun gotoSettingBaseSourceHigh(supportFragmentManager: FragmentManager) {
        val data = RTK.data
        if (data.status.fixMode < 1 || data.status.satellites <= 6 || ((Math.abs(data.status.latitude) < 1e-07) && (Math.abs(data.status.longitude) < 1e-07))
        ) {
            Dialogs.failureOK().setMessage(getString(R.string.rtkbasesetting_device_nolocation))
                .show(supportFragmentManager)
        } else {
            // The collection dialog gets the current station id and position.
            BaseSourceHighDialog()
                .apply { localStationId = data.stationId }
                .apply { localPosition = LatLng(data.status.latitude, data.status.longitude) }
                .show(supportFragmentManager)
        }
    }

    private fun gotoSettingBaseSourceCROS(supportFragmentManager: FragmentManager) {
        BaseSourceCorsDialog().show(supportFragmentManager)
    }

    private fun gotoSettingBaseSourceLow(supportFragmentManager: FragmentManager) {
        setLowApply()
    }

    /**
     * On success the manual dialog pops the back stack of this fragment's fragmentManager.
     */
    private fun gotoSettingBaseSourceManual(supportFragmentManager: FragmentManager) {
        BaseSourceManualDialog()
            .apply { sucessAction = {
                fragmentManager?.popBackStack()
            } }
            .show(supportFragmentManager)
    }

    /**
     * The work is left to LowApplyLogic, with success and error handlers that hold this fragment.
     */
    private fun setLowApply() {
        lowApplyLogic
            .lowApply(SetLowApplyErrorHandler(this), SetLowApplySuccessHandler(this))
    }

}
