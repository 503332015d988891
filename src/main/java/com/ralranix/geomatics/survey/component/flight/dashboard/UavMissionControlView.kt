/*
 * Binds five flight-control buttons inside the given view to UAV commands and keeps their enabled
 * state in step with the latest UAV snapshot. Construction wires the click listeners, and each one
 * reads the uav field at click time, so while it is null every button does nothing. Each new
 * snapshot should go through onUpdate, which replaces the field and recomputes which buttons are
 * enabled. onDestroy clears the listeners, which otherwise keep this object, its UAV and its
 * fragment reachable from the view.
 */
package com.ralranix.geomatics.survey.component.flight.dashboard

import android.view.View
import com.ralranix.agri.base.SimpleIconTextView
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.UavOperationHelper
import com.ralranix.geomatics.ui.base.BaseFragment

class UavMissionControlView constructor(
    private val view: View,
    private val containerId: Int,
    val fragment: BaseFragment,
    var uav: Uav?
) {
    /**
     * The getter never reads the backing field, so assigning route has no visible effect; reads
     * always follow the current uav's task data.
     */
    var route: Route? = null
        get() = uav?.taskData?.route


    /**
     * Runs after the constructor properties are set, so the listeners see the passed uav; enabled
     * states stay untouched until the first onUpdate.
     */
    init {
        initView()
        initListener()
    }


    /**
     * Clears the same five button ids that initListener sets.
     */
    fun onDestroy() {
        view.findViewById<SimpleIconTextView>(R.id.btn_stop).setOnClickListener(null)
        view.findViewById<SimpleIconTextView>(R.id.btn_resume).setOnClickListener(null)
        view.findViewById<SimpleIconTextView>(R.id.btn_gohome).setOnClickListener(null)
        view.findViewById<SimpleIconTextView>(R.id.btn_landing).setOnClickListener(null)
        view.findViewById<SimpleIconTextView>(R.id.btn_tapandgo).setOnClickListener(null)
    }

    private fun initView() {
    }

    private fun initListener() {
        view.findViewById<SimpleIconTextView>(R.id.btn_stop).setOnClickListener {
            uav?.let { UavOperationHelper.stopTask(it) }
        }
        view.findViewById<SimpleIconTextView>(R.id.btn_resume).setOnClickListener {
            uav?.let {
                // Debug builds ask for confirmation before resuming
                if(Res.getBoolean(R.bool.config_debug)) {
                    Dialogs.warningYesNo(R.string.uav_continue_mission_dialog_text).setOnYesClick { _ ->
                        UavOperationHelper.resumeTask(it)
                    }.show(fragment.childFragmentManager)
                }else{
                    UavOperationHelper.resumeTask(it)
                }
            }
        }
        view.findViewById<SimpleIconTextView>(R.id.btn_gohome).setOnClickListener {
            uav?.let { UavOperationHelper.goHome(it,fragment) }
        }
        view.findViewById<SimpleIconTextView>(R.id.btn_landing).setOnClickListener {
            uav?.let { UavOperationHelper.landing(it,fragment) }
        }
        view.findViewById<SimpleIconTextView>(R.id.btn_tapandgo).setOnClickListener {
            uav?.let { UavOperationHelper.tapAndGo(it, fragment) }
        }
    }

    fun onUpdate(uav: Uav?) {
        // Stored before refreshing the bar so that clicks act on the same snapshot the enabled
        // states were computed from.
        this.uav = uav
        updateControlBar(uav)
    }


    private fun updateControlBar(uav: Uav?) {
        view.findViewById<SimpleIconTextView>(R.id.btn_stop).isEnabled = uav != null && uav.isOnline()
        // For example, an online, paused UAV whose task has no route keeps resume disabled.
        view.findViewById<SimpleIconTextView>(R.id.btn_resume).isEnabled = uav != null && uav.isOnline() && uav.isTaskPaused() &&
                uav.fcData.flightError!=14 && uav.taskData.route!=null && uav.fcData.PTFStatus!=2
        view.findViewById<SimpleIconTextView>(R.id.btn_gohome).isEnabled = uav != null && uav.isOnline()

        view.findViewById<SimpleIconTextView>(R.id.btn_landing).isEnabled = uav != null && uav.isOnTheAir()
        // Unlike stop and go-home, this checks only the flight status, not whether the UAV is
        // online.
        view.findViewById<SimpleIconTextView>(R.id.btn_tapandgo).isEnabled = uav != null && uav.fcData.flightStatus == 9

    }

    private fun closeTapAndGo() {

    }

    private fun showContent(f: BaseFragment){
        fragment.loadRootFragment(R.id.geosurvey_vg_pop_content, f)
    }

    fun showRouteControl() {
        // A null uav also makes route null, so this returns quietly unless the current UAV carries
        // a route.
        if(route==null) return
        if(uav==null) return

        onStandardRoute()
    }


    private fun onStandardRoute() {
    }

}
