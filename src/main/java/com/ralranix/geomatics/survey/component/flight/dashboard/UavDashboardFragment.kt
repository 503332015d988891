/*
 * Shows a single UAV's dashboard card: name, online icon, link signal, warning badge, task
 * progress, plus child status and mission-control views that get the same UAV on each refresh.
 * Event-bus subscriptions exist only between onResume and onPause, and each UIUpdateEvent or
 * UavSelectedEvent runs update(), which redraws every widget from the current uav. Taps on the
 * card recenter the map, long presses select the UAV and may start a drag, and the detail and
 * warning buttons open other screens. A two-page first-use guide is shown when a stored counter
 * allows it, and update() retries it whenever both links read as lost.
 */
package com.ralranix.geomatics.survey.component.flight.dashboard

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.RelativeGuide
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.geomatics.survey.HomeFragment
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.alarm.UavProblemDialogFragment
import com.ralranix.geomatics.survey.component.flight.UavSelectFragment
import com.ralranix.geomatics.survey.component.more.DetailFragment
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.event.UavSelectedEvent
import com.ralranix.geomatics.survey.model.interfaces.IHomeDelegate
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.uav.TaskStatusUtil
import com.ralranix.geomatics.survey.view.startDrag
import com.ralranix.geomatics.survey.view.badge.BadgeImageButton
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.UnixTime
import com.ralranix.geomatics.utils.sp.SettingHelper
import com.dorravia.support.geo.LatLng

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

import kotlin.math.abs

class UavDashboardFragment : BaseFragment() {
    private var uavStatusView: UavStatusView? = null
    private var uavMissionControlView: UavMissionControlView? = null

    /**
     * Set by whoever creates the fragment; initView hands it to the child views, and later events
     * may replace it.
     */
    var uav: Uav? = null
    private var map: IMap? = null

    /**
     * Last value from a UavDashGuideEven; until one arrives the guide is allowed.
     */
    private var showGuide: Boolean = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity must implement IHomeDelegate, otherwise this cast throws.
        map = (activity as IHomeDelegate).getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.geosurvey_fragment_uav_dashboard
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause limits event handling to the resumed
        // fragment, so update() never runs on a paused one.
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        uavStatusView =
            UavStatusView(requireView().findViewById(R.id.vg_uav_status), this, uav)
        var parent = parentFragment
        // Mission control is only built when the parent is UavSelectFragment, so
        // uavMissionControlView stays null elsewhere and its onUpdate/onDestroy calls are skipped.
        if (parent is UavSelectFragment) {
            //无人机任务控制
            uavMissionControlView =
                UavMissionControlView(
                    requireView().findViewById(R.id.vg_mission_control),
                    R.id.geosurvey_vg_uav_list,
                    parent,
                    uav
                )
        }

        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).badgeSize = ConvertUtils.dp2px(12F)

        // The warning button starts disabled; update() enables it only when the problem count is
        // above zero.
        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).isEnabled = false
    }

    /**
     * Sticky, so the last guide event posted before registration is delivered as soon as onResume
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun uavDashGuideEven(uavDashGuideEven: UavDashGuideEven) {
        showGuide = uavDashGuideEven.showGuide
        // Hiding removes any guide on screen; showing resets the stored counter to 1 so
        // loadGuideView can build and show it once more.
        if (!uavDashGuideEven.showGuide) {
            uavMoreInfoGuideController?.remove()
            return
        } else {
            SettingHelper.setUavDashGuideCount(1)
            loadGuideView()
        }
    }

    /**
     * Builds and shows the guide only when no controller exists yet, guidance is enabled and the
     * stored counter is positive. Example: counter 1, first call builds the controller, stores 0
     * and shows it; later calls skip because the controller is no longer null.
     */
    fun loadGuideView() {
        var uavDashGuideCount = SettingHelper.getUavDashGuideCount()
        LogUtils.d("loadGuideView showGuide=$showGuide uavMoreInfoGuideController=${uavMoreInfoGuideController} ")
        if (uavMoreInfoGuideController == null && showGuide && uavDashGuideCount > 0) {
            uavMoreInfoGuideController = NewbieGuide.with(this).setLabel(javaClass.name)
                .addGuidePage(
                    GuidePage.newInstance()
                        .addHighLight(
                            requireView().findViewById<ImageButton>(R.id.btn_uav_detail),
                            object : RelativeGuide(
                                R.layout.skin_uav_more_info,
                                Gravity.LEFT,
                                ConvertUtils.dp2px(-44f)
                            ) {
                                // The "next" button on the first page moves the guide on with
                                // showPage(1).
                                override fun onLayoutInflated(view: View?) {
                                    view?.findViewById<View?>(R.id.btn)?.apply {
                                        setOnClickListener {
                                            uavMoreInfoGuideController?.showPage(1)
                                        }
                                    }
                                }
                            })
                )
                .addGuidePage(
                    GuidePage.newInstance()
                        .addHighLight(
                            requireView().findViewById<LinearLayout>(R.id.linearLayout4),
                            object : RelativeGuide(
                                R.layout.skin_drag_uav,
                                Gravity.TOP,
                                ConvertUtils.dp2px(12f)
                            ) {
                                override fun onLayoutInflated(view: View?) {

                                }
                            }).addHighLight(
                            requireView().findViewById<LinearLayout>(R.id.linearLayout4),
                            object : RelativeGuide(
                                R.layout.skin_button,
                                Gravity.BOTTOM,
                                ConvertUtils.dp2px(100f)
                            ) {
                                // The button on the second page closes the whole guide.
                                override fun onLayoutInflated(view: View?) {
                                    view?.findViewById<android.widget.Button?>(R.id.btn)?.apply {
                                        setOnClickListener {
                                            uavMoreInfoGuideController?.remove()
                                        }
                                    }
                                }
                            })

                )
                .build()
            if (uavDashGuideCount > 0) {
                // The counter is lowered before showing, so each allowance from the stored setting
                // is spent by one display.
                SettingHelper.setUavDashGuideCount(--uavDashGuideCount)
                // resetLabel() comes before show() so an earlier display under this label does not
                // block it; the stored counter decides how often the guide appears.
                uavMoreInfoGuideController?.resetLabel()
                uavMoreInfoGuideController?.show()
            }
        }
    }

    /**
     * Stays non-null after the first build, which is what stops loadGuideView from building it
     * again.
     */
    internal var uavMoreInfoGuideController: Controller? = null

    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.linearLayout4)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    uav?.let { uav ->
                        if (uav.localEndpoint is EndPointGroup) {
                            var endpoint = (uav.localEndpoint as EndPointGroup).default
                            if (endpoint is DLSMeshEndPoint) {
                                val keys = endpoint.linkKeys.appKey
                                if (keys.isNotEmpty() && keys.size >= 2) {
                                    Timber.d("LinkKey=${keys[0]},${keys[1]}")
                                }
                            }
                        }
                        // Coordinates within 1e-7 of zero on both axes count as no position fix.
                        // Example: latitude 0.00000005, longitude 0 returns without moving the
                        // map.
                        if (abs(uav.fcData.latitude) < 1e-7 && abs(uav.fcData.longitude) < 1e-7) {
                            // 没有定位
                            return
                        }
                        map?.let {
                            it.camera?.setCenter(LatLng(uav.fcData.latitude, uav.fcData.longitude))
                        }
                    }
                }
            })
        requireView().findViewById<LinearLayout>(R.id.linearLayout4)
            .setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    Timber.d("uav长按")
                    uav?.let {
                        // Publishes the selection both through UavManager and as a sticky event,
                        // so subscribers registered later also receive it; this fragment's own
                        // onUavSelectEvent receives it too while resumed.
                        UavManager.currentUav.postValue(it)
                        Bus.postSticky(UavSelectedEvent(it))
                    }
                    // Dragging is decided by UavManager; the long press is consumed (returns true)
                    // either way.
                    if (UavManager.canDragUav(uav)) {
                        v.startDrag(uav)
                    }
                    return true
                }
            })

        requireView().findViewById<BadgeImageButton>(R.id.iv_warning)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    uav?.let { uav ->
                        UavProblemDialogFragment().apply {
                            this.uav = uav
                            // The dialog is shown with this fragment's child fragment manager, so
                            // it belongs to this fragment.
                            show(this@UavDashboardFragment.childFragmentManager)
                        }
                    }
                }
            })


        requireView().findViewById<ImageButton>(R.id.btn_uav_detail)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    uav?.let {
                        // Details open only when the grandparent is HomeFragment; otherwise the
                        // tap does nothing.
                        if (parentFragment?.parentFragment is HomeFragment) {
                            DetailFragment().apply {
                                uav = it
                            }.let { fragment ->
                                (parentFragment?.parentFragment as HomeFragment).start(fragment)
                            }
                        }
                    }

                }
            })


    }


    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // Adopts the UAV held by UavManager when it has one; if it is null the fragment keeps its
        // current uav and still redraws.
        UavManager.currentUav.value?.let {
            uav = it
        }
        update()
    }

    @Subscribe
    fun onUavSelectEvent(event: UavSelectedEvent) {
        uav = event.uav
        update()
    }

    /**
     * Redraws every widget from uav and does nothing while uav is null. Synchronized because both
     * event handlers call it.
     */
    @Synchronized
    private fun update() {
        uav?.let {
            requireView().findViewById<ImageButton>(R.id.btn_uav_detail).isEnabled = it.isOnline()
            // The problem count picks the warning state: above zero shows the alert icon, enables
            // the button and puts the count on the badge; zero shows the plain icon with no badge.
            val warnNumber = it.problemRepo?.getProblemCount()!!
            if (warnNumber > 0) {
                requireView().findViewById<BadgeImageButton>(R.id.iv_warning)
                    .setImageResource(R.mipmap.ic_warning)
                requireView().findViewById<BadgeImageButton>(R.id.iv_warning).isEnabled = true
                requireView().findViewById<BadgeImageButton>(R.id.iv_warning).showBadge = true
                requireView().findViewById<BadgeImageButton>(R.id.iv_warning)
                    .badgeNumber = warnNumber
            } else {
                requireView().findViewById<BadgeImageButton>(R.id.iv_warning)
                    .setImageResource(R.mipmap.ic_warning_16dp_white)
                requireView().findViewById<BadgeImageButton>(R.id.iv_warning).isEnabled = false
                requireView().findViewById<BadgeImageButton>(R.id.iv_warning).showBadge = false
            }

            requireView().findViewById<TextView>(R.id.tv_status).text = it.name

            requireView().findViewById<ImageView>(R.id.iv_uav)
                .setImageResource(if (it.isOnline()) R.mipmap.ic_xmission_24_online else R.mipmap.ic_xmission_24_offline)

            // Link 1 gives the air signal and sets the signal icon; link 2 gives the ground signal
            // and turns the cloud icon blue when above zero.
            val airRssi = it.getLinkStatus(1).getQuality()
            val grdRssi = it.getLinkStatus(2).getQuality()
            requireView().findViewById<ImageView>(R.id.iv_signal)
                .setImageResource(Res.getRssiDrawable(airRssi))
            requireView().findViewById<ImageView>(R.id.iv_cloud)
                .setColorFilter(if (grdRssi > 0) Res.getColor(R.color.geosurvey_color_blue) else Res.getColor(
                    R.color.geosurvey_color_text_disable
                ))

            // When both qualities are zero or below, the offline label is shown and the guide is
            // tried again.
            if (airRssi <= 0 && grdRssi <= 0) {
                requireView().findViewById<TextView>(R.id.tv_offline).visibility = View.VISIBLE
                loadGuideView()
            } else {
                requireView().findViewById<TextView>(R.id.tv_offline).visibility = View.GONE
            }

            // Child views are refreshed with the same UAV right after the header widgets.
            uavStatusView?.onUpdate(it)
            uavMissionControlView?.onUpdate(it)
            val taskData = it.taskData
            // Task time and progress change only when a route exists; otherwise they keep their
            // last values.
            if (it.taskData.route != null) {
                val progress = TaskStatusUtil.getTaskProgress(it)
                // flightTime is divided by 1000 before formatting. Example: 125000 becomes 125
                // seconds.
                val text: String = UnixTime.secondToTime((it.fcData.flightTime / 1000).toInt())
                requireView().findViewById<TextView>(R.id.tv_task_status).text = text
                // Status 5 or 7 fills the bar to 100, status 2 shows the computed progress, and
                // any other status leaves the bar as it was.
                when (taskData.status) {
                    5, 7 -> {
                        requireView().findViewById<ProgressBar>(R.id.pb_task_progress).progress =
                            100
                    }

                    2 -> {
                        requireView().findViewById<ProgressBar>(R.id.pb_task_progress).progress =
                            progress
                    }

                    else -> {

                    }
                }
            }
            requireView().findViewById<ImageButton>(R.id.btn_uav_detail).isEnabled = it.isOnline()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<BadgeImageButton>(R.id.iv_warning).setOnClickListener(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both child views are released and cleared so nothing keeps a reference to them after the
        // fragment is destroyed.
        uavStatusView?.onDestroy()
        uavStatusView = null
        uavMissionControlView?.onDestroy()
        uavMissionControlView = null
    }
}
