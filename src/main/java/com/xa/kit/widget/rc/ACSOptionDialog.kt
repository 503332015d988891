/*
 * Shows a full-screen dialog for editing a remote controller's flight and spray options, kept in
 * acsContext and synced with the device through session. A background timer reads both option sets
 * about once a second and pushes them into the views on the main thread. It skips this while a bar
 * is being dragged or for three seconds after an edit. Each edit changes acsContext in place, then
 * schedules a save of the whole flight or spray set 300 ms later, so rapid edits collapse into one
 * remote call. Both acsContext and session must be assigned before the view is created and
 * resumed.
 */
package com.xa.kit.widget.rc

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.xa.xdk.device.spray.SprayProfile2019
import com.xa.xdk.widget.menu.FigureTextBottomSheetItem
import com.xa.xdk.widget.menu.MenuUtil
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.executor.SimpleTimerTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.rc.model.RCFlightOptions
import com.ralranix.agri.operation.session.protocol.rc.model.RCSprayOptions
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.unit.LengthUnits
import kotlin.math.max
import kotlin.math.min

class ACSOptionDialog : XDialogFragment() {

    /**
     * Holds the option sets being edited; each poll replaces flight and spray whole, while the
     * controls change their fields in place.
     */
    class AcsOptionContext(
        var rc: RC,
        var flight: RCFlightOptions = RCFlightOptions(),
        var spray: RCSprayOptions = RCSprayOptions()
    )

    /**
     * Must be assigned before onResume starts the polling timer and before any save runs.
     */
    lateinit var session: ISession
    val sprayProfile = SprayProfile2019()
    /**
     * Time in milliseconds before which polled values are not applied; zero lets the first poll
     * apply at once, and resumeDataUpdate moves it 3000 ms ahead.
     */
    var updateNextTime: Long = 0
    /**
     * True only between a bar's first onValueChanging and its onValueChanged.
     */
    var userTouch = false

    /**
     * The no-argument Handler uses the looper of the thread that builds the dialog; the debounced
     * saves and the view refresh from the poll are posted to it.
     */
    val handler = Handler()

    /**
     * Reads acsContext.flight when it runs, not when it is scheduled, so it sends the latest
     * edits. It retries up to three times with a 1000 ms timeout on its own task. A null result, a
     * false result or any exception all become one RuntimeException with a fixed message.
     */
    private val saveFlightOptionRunnable = Runnable {
        Task.singleTask {
            try {
                val r = session.call(CommandManager.rcCommand.setFlightOptions(acsContext.flight))
                    .retry(3).timeout(1000).execute()
                val result: Boolean = r.result ?: throw NullPointerException("no command result")
                if (!result) {
                    throw RuntimeException()
                }
            } catch (e: Exception) {
                throw RuntimeException("修改参数失败")
            }

        }.start()
    }
    /**
     * Same as the flight save but sends the spray set, with a 3000 ms timeout.
     */
    private val saveSprayOptionRunnable = Runnable {
        Task.singleTask {
            try {
                val r = session.call(CommandManager.rcCommand.setSprayOptions(acsContext.spray))
                    .retry(3).timeout(3000).execute()
                val result: Boolean = r.result ?: throw NullPointerException("no command result")
                if (!result) {
                    throw RuntimeException()
                }
            } catch (e: Exception) {
                throw RuntimeException("修改参数失败")
            }
        }.start()
    }
    /**
     * Read by updateViews from onViewCreated, so it must be set before the view is created.
     */
    lateinit var acsContext: AcsOptionContext

    // Polls the remote controller's options and refreshes the views while the user is not editing
    private var timer = SimpleTimerTask(1000, {
        try {
            // A poll is skipped while updateNextTime is still ahead or a bar is being dragged.
            if (System.currentTimeMillis() - updateNextTime > 0 && !userTouch) {
                var flight: RCFlightOptions
                try {
                    // A single attempt with no retry. On failure the tick ends before the spray
                    // read and the outer catch prints the error.
                    flight =
                        session.call(CommandManager.rcCommand.getFlightOptions())
                            .retry(0).execute().notNullResult
                    Log.d("XYQ", "flight option: $flight")
                    // Stored before the spray read, so a failed spray read leaves the new flight
                    // values in acsContext without a view refresh.
                    acsContext.flight = flight
                } catch (e: Exception) {
                    throw RuntimeException("获取遥控飞行参数失败")
                }

                var spray: RCSprayOptions

                try {
                    spray =
                        session.call(CommandManager.rcCommand.getSprayOptions())
                            .retry(0).execute().notNullResult
                    Log.d("XYQ", "spray option: $spray")
                    acsContext.spray = spray
                } catch (e: Exception) {
                    throw RuntimeException("获取遥控喷洒参数失败")
                }

                handler.post {
                    // The hold and the drag flag are checked again on the main thread because the
                    // user may have touched a control while the two remote reads were running, and
                    // the dialog may have been closed meanwhile.
                    if (System.currentTimeMillis() - updateNextTime > 0 && !userTouch && view != null) {
                        // Speed is kept in tenths, so 25 shows as 2.5.
                        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed)
                            .setValue(acsContext.flight.rcSpeed / 10.0)
                        val tvSonar =
                            requireView().findViewById<TextView>(R.id.tv_flight_sonar_level)
                        tvSonar.text = getTFModeString(acsContext.flight.ultrasonic)
                        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage)
                            .setValue(acsContext.spray.dosage.toDouble())
                        // The bar holds the index of the level in sprayProfile, not the level
                        // itself.
                        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level)
                            .setValue(sprayProfile.indexOfAtomLevel(acsContext.spray.atomizerSpeedLevel)
                                .toDouble())
                        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span)
                            .setValue(acsContext.spray.span / 10.0)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }).apply {
        mainThread = false

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.kit_dialog_acs_option)
        setTitle(Res.getString(R.string.xdk_widget_acs_option_title))
        setFullScreen(true)
        return v;
    }

    /**
     * Tests the flags in the order 0x4, 0x8, 0x10, 0x80 and returns the label of the first one
     * set, so the lowest set flag wins. Bits 0x1 and 0x2 are ignored: 0x6 gives the first label
     * and 0x2 alone gives "unknown".
     */
    fun getTFModeString(mode: Int): String {
        return if ((mode and 0x4) == 0x4) {
            "低灵敏度"
        } else if ((mode and 0x8) == 0x8) {
            "中灵敏度"
        } else if ((mode and 0x10) == 0x10) {
            "高灵敏度"
        } else if ((mode and 0x80) == 0x80) {
            "高杆作物"
        } else {
            "unknown"
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because updateViews looks up controls in the view that onCreateView installed.
        updateViews()
    }

    override fun onResume() {
        super.onResume()
        // Polling runs only while the dialog is resumed.
        timer.start()
    }

    override fun onPause() {
        super.onPause()
        // Debounced saves that have not run yet are removed along with polling.
        handler.removeCallbacks(saveFlightOptionRunnable)
        handler.removeCallbacks(saveSprayOptionRunnable)
        timer.stop()
    }


    private fun updateViews() {
        Log.d("DEBUG", "flight options: ${acsContext.flight}")
        Log.d("DEBUG", "spray  options: ${acsContext.spray}")
        // A span under 5 (0.5 in bar units) is replaced with 30 (3.0). This runs first because the
        // dosage range below depends on span.
        if (acsContext.spray.span < 5) {
            acsContext.spray.span = 30
        }

        // Dosage is clamped into the range before the bar gets its limits; with max 800 and min
        // 200, a dosage of 1000 becomes 800.
        val (max, min) = correctDosageRange()
        acsContext.spray
            .apply {
                dosage = max(min(dosage.toDouble(), max), min).toLong()
            }

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_flight_speed).apply {
            this.max = 6.0
            setMin(0.5)
            step = 0.5
            setUnitText("米/秒")
            listener = object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    pauseDataUpdate()
                }

                override fun onValueChanged(value: Double) {
                    // Bar value to tenths with rounding: 2.5 gives 25.5, truncated to 25, so a
                    // value like 2.4999 still lands on 25.
                    acsContext.flight.rcSpeed = (value * 10 + 0.5).toInt()
                    saveFlightOption()
                    // A new speed changes the dosage limits, so the dosage bar's range and the
                    // stored dosage are clamped again.
                    correctDosage()
                    resumeDataUpdate()
                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }

            }
        }.setValue(acsContext.flight.rcSpeed / 10.0)

        // bit 0x2 of ultrasonic enables terrain following
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain).apply {
            isChecked = acsContext.flight.ultrasonic and 0x2 == 0x2
        }

        // The switch has already toggled when the click arrives, so isChecked is the new state.
        // Only bit 0x2 changes and the sensitivity flags are kept.
        requireView().findViewById<SwitchCompat>(R.id.sw_terrain).setOnClickListener {
            val sw = requireView().findViewById<SwitchCompat>(R.id.sw_terrain)
            val checked = sw.isChecked
            acsContext.flight.ultrasonic = if (checked) {
                acsContext.flight.ultrasonic or 0x2
            } else {
                // Clears just bit 0x2: 0x6 becomes 0x4.
                acsContext.flight.ultrasonic and 0x2.inv()
            }
            saveFlightOption()
            // Polling waits, so a poll before the delayed save does not overwrite the toggle.
            resumeDataUpdate()
            val radarLv =
                requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level)
            // The sensitivity row is enabled only while terrain following is on.
            radarLv.isEnabled = checked

        }
        val rv = requireView().findViewById<TextView>(R.id.tv_flight_sonar_level)
        rv.text = getTFModeString(acsContext.flight.ultrasonic)
        requireView().findViewById<FrameLayout>(R.id.opt_terrain_radar_level)
            .setOnClickListener {
                // Opens the sensitivity menu, which rewrites the upper flag bits of ultrasonic.
                showDialog()
            }

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).apply {
            this.max = max
            setMin(min)
            step = 10.0
            setUnitText("ml/亩")
            listener = object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    pauseDataUpdate()
                }

                override fun onValueChanged(value: Double) {
                    // Truncated toward zero; the bar moves in steps of 10.
                    acsContext.spray.dosage = value.toLong()
                    saveSprayOption()
                    resumeDataUpdate()
                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f0(value)
                }

            }
        }.setValue(acsContext.spray.dosage.toDouble())

        // This bar and the span bar pause polling while they are dragged, as the other bars do.
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_atom_level).apply {
            // Positions run from 0 to atomInfoCount - 1, one per entry in sprayProfile.
            this.max = (sprayProfile.atomInfoCount - 1).toDouble()
            setMin(0.0)
            step = 1.0
            setUnitText("um")
            listener = object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    pauseDataUpdate()
                }

                override fun onValueChanged(value: Double) {
                    // An index with no entry yields null, so nothing is stored or saved, but
                    // polling still resumes.
                    val rv = sprayProfile.getAtomInfo(value.toInt())
                    rv?.let {
                        acsContext.spray.atomizerSpeedLevel = rv.level
                        saveSprayOption()
                    }
                    resumeDataUpdate()
                }

                override fun onTextFormat(value: Double): String {
                    val rv = sprayProfile.getAtomInfo(value.toInt())
                    // Shows the entry's diameter, or the text "null" when there is no entry.
                    return "${rv?.diameter}"
                }

            }
        }.setValue(sprayProfile.indexOfAtomLevel(acsContext.spray.atomizerSpeedLevel).toDouble())

        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_span).apply {
            this.max = 6.0
            setMin(2.0)
            step = 0.5
            setUnitText(LengthUnits.getDefault().symbol)
            listener = object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                override fun onValueChanging(value: Double) {
                    pauseDataUpdate()
                }

                override fun onValueChanged(value: Double) {
                    // Half steps are exact in binary, so truncation maps 2.0 to 6.0 onto 20 to 60
                    // without rounding.
                    acsContext.spray.span = (value * 10).toInt()
                    // The dosage limits depend on span, as on speed.
                    correctDosage()
                    saveSprayOption()
                    resumeDataUpdate()
                }

                override fun onTextFormat(value: Double): String {
                    return FloatFormat.f1(value)
                }

            }
        }.setValue(acsContext.spray.span / 10.0)
    }

    /**
     * Set while a bar is dragged so polled values do not move it under the user's finger.
     */
    private fun pauseDataUpdate() {
        userTouch = true
    }

    /**
     * Besides clearing the drag flag, this holds polling for 3000 ms, longer than the 300 ms save
     * delay plus a remote call, so a poll does not read old device values back into the views.
     */
    private fun resumeDataUpdate() {
        userTouch = false
        updateNextTime = System.currentTimeMillis() + 3000
    }

    /**
     * Used after speed or span changes; it narrows the dosage bar and clamps the stored dosage to
     * the new limits.
     */
    private fun correctDosage() {
        val (max, min) = correctDosageRange()
        requireView().findViewById<SeekBarAdvancedView>(R.id.sb_spray_dosage).apply {
            this.max = max
            setMin(min)
        }
        acsContext.spray
            .apply {
                dosage = max(min(dosage.toDouble(), max), min).toLong()
            }
    }

    /**
     * Debounce: removing before posting means only the last call within 300 ms runs.
     */
    fun saveFlightOption() {
        handler.removeCallbacks(saveFlightOptionRunnable)
        handler.postDelayed(saveFlightOptionRunnable, 300)

    }

    fun saveSprayOption() {
        handler.removeCallbacks(saveSprayOptionRunnable)
        handler.postDelayed(saveSprayOptionRunnable, 300)
    }

    /**
     * Converts tenths to meters and meters per second, then asks sprayProfile for per-area limits.
     * It divides each limit by 0.0015. It returns max first, matching the (max, min) destructuring
     * in callers.
     */
    private fun correctDosageRange(): Pair<Double, Double> {
        val span = acsContext.spray.span / 10.0
        val speed = acsContext.flight.rcSpeed / 10.0
        val maxDosage = sprayProfile.getMaxDosagePerArea(2, span, speed) / 0.0015
        val minDosage = sprayProfile.getMinDosagePerArea(2, span, speed) / 0.0015
        return Pair(maxDosage, minDosage)
    }


    private fun showDialog() {
        // The four items have ids 0 to 3, in the same order as the flags 0x4, 0x8, 0x10 and 0x80
        // that getTFModeString checks.
        val menu = MenuUtil.bottomSheet(requireContext()).apply {
            addItem(
                FigureTextBottomSheetItem(
                    requireContext(), 0,
                    Res.getString(R.string.terrain_sensitivity_low),
                    Res.getString(R.string.terrain_sensitivity_low_desc), 0
                )
            )
            addItem(
                FigureTextBottomSheetItem(
                    requireContext(), 1,
                    Res.getString(R.string.terrain_sensitivity_mid),
                    Res.getString(R.string.terrain_sensitivity_mid_desc), 0
                )
            )
            addItem(
                FigureTextBottomSheetItem(
                    requireContext(), 2,
                    Res.getString(R.string.terrain_sensitivity_hi),
                    Res.getString(R.string.terrain_sensitivity_hi_desc), 0
                )
            )
            addItem(
                FigureTextBottomSheetItem(
                    requireContext(), 3,
                    Res.getString(R.string.terrain_sensitivity_high_crop),
                    Res.getString(R.string.terrain_sensitivity_high_crop_desc), 0
                )
            )
            setOnItemClickListener {
                val mode = acsContext.flight.ultrasonic
                acsContext.flight.ultrasonic = when (it.id) {
                    // Keeps only bits 0x3, including the terrain switch bit, and sets one
                    // sensitivity flag. For example, 0x1A masks to 0x2 and becomes 0x6. Any other
                    // id falls back to 0x8.
                    0 -> mode and 0x3 or 0x4
                    1 -> mode and 0x3 or 0x8
                    2 -> mode and 0x3 or 0x10
                    3 -> mode and 0x3 or 0x80
                    else -> mode and 0x3 or 0x8
                }
                saveFlightOption()
                // Holds polling so a read taken before the delayed save does not reset the label.
                resumeDataUpdate()
                val rv = requireView().findViewById<TextView>(R.id.tv_flight_sonar_level)
                rv.text = getTFModeString(acsContext.flight.ultrasonic)
            }

        }
        menu.show()
    }
}
