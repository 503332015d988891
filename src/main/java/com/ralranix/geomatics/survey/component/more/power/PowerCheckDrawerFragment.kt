package com.ralranix.geomatics.survey.component.more.power

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask

class PowerCheckDrawerFragment : BottomSheetDialogFragment(), View.OnClickListener {

    private var testing = false
    private var mOutputType: Boolean = true

    /**
     * Must be set before the sheet resumes; both tasks read it and an uninitialised value throws.
     */
    lateinit var uav: Uav

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.uav_detail_power_motor_check, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        initSubscribe()
    }

    override fun onResume() {
        super.onResume()
        // Each resume re-sends the current selection, so a test stopped in onPause resumes with
        // the same boxes after returning.
        startTest(mOutputType)
    }

    override fun onPause() {
        super.onPause()
        // Stops the test whenever the sheet leaves the foreground, so outputs never stay on while
        // the sheet is not visible.
        stopTest(false)
    }

    private fun initView() {
        // rb_motor_a is checked and the group hidden, so mOutputType stays true and only the low
        // bits 0x1..0x8 are ever sent unless the group is shown again.
        requireView().findViewById<RadioGroup>(R.id.rg_motor).check(R.id.rb_motor_a)
        requireView().findViewById<RadioGroup>(R.id.rg_motor).visibility = View.GONE
    }

    private fun initListener() {
        // All boxes start unchecked, so the first startTest from onResume sends 0.
        requireView().findViewById<CheckBox>(R.id.cb_m1).isChecked = false
        requireView().findViewById<CheckBox>(R.id.cb_m1).setOnClickListener(this)
        requireView().findViewById<CheckBox>(R.id.cb_m2).isChecked = false
        requireView().findViewById<CheckBox>(R.id.cb_m2).setOnClickListener(this)
        requireView().findViewById<CheckBox>(R.id.cb_m3).isChecked = false
        requireView().findViewById<CheckBox>(R.id.cb_m3).setOnClickListener(this)
        requireView().findViewById<CheckBox>(R.id.cb_m4).isChecked = false
        requireView().findViewById<CheckBox>(R.id.cb_m4).setOnClickListener(this)

        requireView().findViewById<RadioGroup>(R.id.rg_motor).setOnCheckedChangeListener { group, checkedId ->
            mOutputType = (checkedId == R.id.rb_motor_a)
            startTest(mOutputType)
        }

        requireView().findViewById<ImageButton>(R.id.btn_open_all).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cb_m1).isChecked = true
            requireView().findViewById<CheckBox>(R.id.cb_m2).isChecked = true
            requireView().findViewById<CheckBox>(R.id.cb_m3).isChecked = true
            requireView().findViewById<CheckBox>(R.id.cb_m4).isChecked = true
            startTest(mOutputType)
        }

        requireView().findViewById<ImageButton>(R.id.btn_open_none).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.cb_m1).isChecked = false
            requireView().findViewById<CheckBox>(R.id.cb_m2).isChecked = false
            requireView().findViewById<CheckBox>(R.id.cb_m3).isChecked = false
            requireView().findViewById<CheckBox>(R.id.cb_m4).isChecked = false
            startTest(mOutputType)
        }
    }

    override fun onClick(v: View?) {
        startTest(mOutputType)
    }

    /**
     * Builds a bitmask from the four checkboxes: cb_m1..cb_m4 map to bits 0x1..0x8 when motorA is
     * true, otherwise to 0x10..0x80. Example: m1 and m3 checked with motorA false gives 0x10 or
     * 0x40 = 0x50. No boxes checked gives 0, the same value stopTest sends.
     */
    private fun startTest(motorA: Boolean) {
        var output = 0
        if (motorA) {
            if (requireView().findViewById<CheckBox>(R.id.cb_m1).isChecked) output = output or 0x1
            if (requireView().findViewById<CheckBox>(R.id.cb_m2).isChecked) output = output or 0x2
            if (requireView().findViewById<CheckBox>(R.id.cb_m3).isChecked) output = output or 0x4
            if (requireView().findViewById<CheckBox>(R.id.cb_m4).isChecked) output = output or 0x8
        } else {
            if (requireView().findViewById<CheckBox>(R.id.cb_m1).isChecked) output = output or 0x10
            if (requireView().findViewById<CheckBox>(R.id.cb_m2).isChecked) output = output or 0x20
            if (requireView().findViewById<CheckBox>(R.id.cb_m3).isChecked) output = output or 0x40
            if (requireView().findViewById<CheckBox>(R.id.cb_m4).isChecked) output = output or 0x80
        }
        // Every checkbox click, radio change and open-all/none button re-sends the full mask
        // rather than a delta, so the drone always receives the current complete selection.
        startTest(output)
    }

    private fun startTest(units: Int) {
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val session = SessionManager.getLocalSession()
                        ?: throw NullPointerException()
                val endPoint = uav.localEndpoint
                        ?: throw NullPointerException()
                // The test is refused while taskData.status is 2 or flightStatus is above 1; the
                // "running" message is matched in onError to show the in-flight toast instead of a
                // generic error.
                if (uav.taskData.status == 2 || uav.fcData.flightStatus > 1) {
                    throw RuntimeException("running")
                }
                val command = CommandManager.fcCommand.setDynamicalSystemTest(units)
                val result = session.call(command)
                        .setTo(endPoint)
                        .execute()
                        .result ?: false
                if (!result) throw FailureException()
                testing = true
                return result
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                // The match is case-insensitive on the exact text "running", so changing the
                // thrown message in run() silently drops this toast.
                if (error is RuntimeException && error.message != null && error.message.equals("running", true)) {
                    ToastUtils.showToast(R.string.message_can_not_operate_in_fly)
                }
            }
        }.start()

    }

    /**
     * Sends mask 0 to end the test. It has no onError override, so the in-flight refusal shows no
     * toast here. showErrorMessage is not read.
     */
    private fun stopTest(showErrorMessage: Boolean) {
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val session = SessionManager.getLocalSession()
                        ?: throw NullPointerException()
                val endPoint = uav.localEndpoint
                        ?: throw NullPointerException()
                if (uav.taskData.status == 2 || uav.fcData.flightStatus > 1) {
                    throw RuntimeException("running")
                }
                val command = CommandManager.fcCommand.setDynamicalSystemTest(0)
                val result = session.call(command)
                        .setTo(endPoint)
                        .execute()
                        .result ?: false
                if (!result) throw FailureException()
                testing = false
                return result
            }

        }.start()
    }

    private fun initSubscribe() {
    }
}
