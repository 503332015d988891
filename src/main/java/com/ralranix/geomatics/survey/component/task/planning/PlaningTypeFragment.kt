/*
 * Lets the user pick a planning type and opens the matching planning screen for it. Tapping a type
 * image calls startPlaningFragment, which builds the next fragment and passes it both the chosen
 * planning type and taskType. The inspect row is shown or hidden from a boolean resource when the
 * view is set up.
 */
package com.ralranix.geomatics.survey.component.task.planning

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.xa.xdk.common.Res
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment

class PlaningTypeFragment : BaseFragment() {
    /**
     * Defaults to NORMAL and is forwarded unchanged as projectType, so callers must set it before
     * this fragment is shown.
     */
    var taskType = ProjectTypeEnum.NORMAL
    override fun getLayoutId(): Int {
        return R.layout.fragment_task_planing_type
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            pop()
        }
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle(getString(R.string.contract_planing_type_title))
        // The inspect row's visibility depends on the lib_track_mode boolean resource; GONE also
        // removes the row's space from the layout.
        if (Res.getResources().getBoolean(R.bool.lib_track_mode)) {
            requireView().findViewById<LinearLayout>(R.id.ll_inspect).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_inspect).visibility = View.GONE
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.iv_type_normal).setOnClickListener {
            startPlaningFragment(PlanningTypeEnum.NORMAL)
        }
        requireView().findViewById<ImageView>(R.id.iv_type_grid).setOnClickListener {
            startPlaningFragment(PlanningTypeEnum.GRID)

        }
        requireView().findViewById<ImageView>(R.id.iv_type_band).setOnClickListener {
            startPlaningFragment(PlanningTypeEnum.BAND)
        }
        requireView().findViewById<ImageView>(R.id.iv_type_inspect).setOnClickListener {
            startPlaningFragment(PlanningTypeEnum.INSPECT)
        }
    }

    /**
     * INSPECT opens an InspectionFragment and every other type opens a PlaningFragment, with both
     * set up the same way; startWithPop replaces this fragment instead of stacking on top of it.
     */
    private fun startPlaningFragment(planingType: PlanningTypeEnum) {
        if(planingType==PlanningTypeEnum.INSPECT){
            startWithPop(InspectionFragment().apply {
                planningType = planingType
                projectType = taskType
            })
        }else{
            startWithPop(PlaningFragment().apply {
                planningType = planingType
                projectType = taskType
            })
        }
    }

    /**
     * Returning true marks the back press as handled after popping, so default back handling does
     * not also run.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }
}
