/*
 * Dialog that lists the current problems of one Uav. The caller sets uav before the dialog
 * resumes. On each onResume the dialog reads uav.problemRepo, replaces the adapter data and sets a
 * title of the Uav name, the problem title text and the count, e.g. "(3)" for three problems.
 * ProblemAdapter draws each row with an icon chosen from the problem category and the problem
 * message.
 */
package com.ralranix.geomatics.survey.component.alarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.survey.component.alarm.model.Problem
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.view.initLinearLayout

class UavProblemDialogFragment : BaseDialogFragment() {

    lateinit var uav: Uav
    private var mAdapter = ProblemAdapter()
    private var rvProblems: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is handed to the base class before super.onCreateView, whose result is
        // returned as the dialog's view.
        setContentView(inflater, R.layout.main_uav_warning)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCancelable(true)
        initView(view)
    }

    private fun initView(view: View) {
        rvProblems = view.findViewById(R.id.rv_problems)
        rvProblems?.initLinearLayout(10, mAdapter)
    }

    override fun onResume() {
        super.onResume()
        // Reading the lateinit uav here throws if the caller never assigned it; because the data
        // is reloaded on every resume, the list is read again each time the dialog comes back to
        // the foreground.
        updateData(uav)
    }

    override fun onPause() {
        super.onPause()
    }

    private fun updateData(uav: Uav?) {
        // With no Uav, nothing is loaded and the title is left unchanged.
        uav ?: return
        val problems = uav.problemRepo.getProblems()
        mAdapter.setNewData(problems)
        setTitle("${uav.name} ${getString(R.string.uav_problem_title)} (${problems.size})")
    }

    private inner class ProblemAdapter :
        BaseQuickAdapter<Problem, BaseViewHolder>(R.layout.main_uav_warning_item) {

        override fun convert(helper: BaseViewHolder, item: Problem) {
            val tvId = helper.getView<ImageView>(R.id.tv_id)

            // icon chosen by problem category
            when (item.category) {
                // BatteryChecker reports every problem it raises under this category, so battery
                // problems get this icon.
                1048577 -> {
                    tvId.setImageResource(R.mipmap.ic_module_0x0c)
                }
                1048578 -> {
                    tvId.setImageResource(R.mipmap.ic_module_0x03)
                }
                1048579 -> {
                    tvId.setImageResource(R.mipmap.ic_module_0x01)
                }
                1048581 -> {
                    tvId.setImageResource(R.mipmap.ic_tab_power_selected)
                }
                1048582 -> {
                    tvId.setImageResource(R.mipmap.ic_tab_camera_selected)
                }
                else -> {
                    // Any category outside the five listed falls back to the common module icon.
                    tvId.setImageResource(R.mipmap.ic_module_common)
                }
            }

            // The target user field is cleared on every bind, so a recycled row never keeps old
            // text there.
            helper.setText(R.id.tv_message, item.message)
                .setText(R.id.tv_target_user, "")
        }
    }
}
