/*
 * Shows the deployed UAVs as a grid list and as map overlays, and keeps one of them selected as
 * the current UAV; dashboard opening and deploy-count changes go to listeners set from outside.
 * Each resume registers on the event bus, reloads UavManager and calls refreshDeployUavs. That
 * call rebuilds the adapter data, the selection, the overlay groups, the warning groups and the
 * session's UAV list from UavManager.getDeploys(). Each UIUpdateEvent then refreshes markers,
 * base-station overlays and the photo-copy banner, and pause removes the overlays and unregisters.
 * The map and the overlay map come from the host activity, which must implement IHomeDelegate.
 */
package com.ralranix.geomatics.survey.component.flight

import com.ralranix.agri.map.core.overlay.IMapOverlay
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.session.protocol.fc.model.TestModeResult
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.alarm.warningboard.WarningGroup
import com.ralranix.geomatics.survey.component.alarm.warningboard.WarningGroupManager
import com.ralranix.geomatics.survey.component.device.DeviceActivity
import com.ralranix.geomatics.survey.component.flight.dashboard.UavDashboardFragment
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.component.uavmanager.UavRepository
import com.ralranix.geomatics.survey.map.interfaces.IBaseStationOverlay
import com.ralranix.geomatics.survey.map.interfaces.IUavOverlay
import com.ralranix.geomatics.survey.map.osmdroid.OsmdroidMapFactory
import com.ralranix.geomatics.survey.map.overlay.UavMapOverlayGroup
import com.ralranix.geomatics.survey.model.event.UavSelectedEvent
import com.ralranix.geomatics.survey.model.interfaces.IHomeDelegate
import com.ralranix.geomatics.survey.model.interfaces.OnUavDashBoardOpenListener
import com.ralranix.geomatics.survey.model.interfaces.OnUavDeployChangeListener
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.executor.CloudTask
import com.ralranix.geomatics.survey.utils.extension.handler
import com.ralranix.geomatics.survey.view.GridSpacingItemDecoration
import com.ralranix.geomatics.survey.view.startDrag
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.dorravia.support.geo.LatLng
import kotlinx.android.synthetic.main.fragment_uav_selector_v2.*
import org.greenrobot.eventbus.Subscribe
import org.osmdroid.views.overlay.Marker
import timber.log.Timber
import kotlin.math.abs

class UavSelectFragment : BaseFragment()
{
    /**
     * Reused buffer: refreshDeployUavs clears and refills it, then hands it to the adapter, the
     * map, the warning groups and the session.
     */
    private val tempList = ArrayList<Uav>()
    internal var map: IMap? = null
    /**
     * Owned by the host activity; showUavsOnMap fills it and cleanUavGroupOverlay empties it, and
     * both run on every refresh. The first use throws if the activity returns null.
     */
    private val uavMapOverlays: MutableMap<Uav, UavMapOverlayGroup> by lazy {
        (activity as IHomeDelegate).getUavMapOverlays()!!
    }

    override fun getLayoutId(): Int =
        R.layout.fragment_uav_selector_v2

    /**
     * Selection behaviour shared by list taps and refreshes; onUavLoaded is a no-op here.
     */
    internal val _listener: OnUavSelectorListener by lazy {
        object : OnUavSelectorListener {
            override fun canDragUav(uav: Uav): Boolean {
                return UavManager.canDragUav(uav)
            }

            override fun onUavLoaded(uav: List<Uav>) {}

            override fun onSelectUav(uav: Uav) {
                UavManager.currentUav.postValue(uav)
                Bus.postSticky(UavSelectedEvent(uav))
                // A latitude and longitude both within 1e-7 of zero count as no position fix. The
                // selection is still published, but the camera does not move.
                if (abs(uav.fcData.latitude) < 1e-7 && abs(uav.fcData.longitude) < 1e-7) {
                    return
                }
                map?.camera?.setCenter(LatLng(uav.fcData.latitude, uav.fcData.longitude))
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the delegate returns null, every map step below does nothing.
        map = (activity as IHomeDelegate).getMap()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume()")
        // Paired with unregister in onPause, so onUIUpdateEvent only runs while the fragment is
        // resumed.
        Bus.register(this)
        Timber.d("UAV LOAD onResume")
        UavManager.load()
        refreshDeployUavs()
    }

    private var uavListUpdateCount = 0
    override fun onPause() {
        super.onPause()
        Timber.d("onPause()")
        Bus.unregister(this)
        // Resetting the counter means the first event after the next resume skips
        // notifyDataSetChanged, because only even counts trigger it.
        uavListUpdateCount = 0
        cleanUavGroupOverlay()
        testTask?.cancel()
        testTask = null
        handler.removeCallbacksAndMessages(null)
    }

    private lateinit var uavAdapter: UavAdapter
    private lateinit var uavDashboardFragmentV2: UavDashboardFragment

    private var resumeTime = 0L

    override fun initView(savedInstanceState: Bundle?) {
        //      uav 列表
        rv_uav.layoutManager = GridLayoutManager(context, 3)
        rv_uav.addItemDecoration(
            GridSpacingItemDecoration(
                3, resources.getDimensionPixelSize(R.dimen.geosurvey_dimen_item_space_2x), true
            )
        )
        rv_uav.itemAnimator = null
        uavAdapter = UavAdapter().also {
            it.bindToRecyclerView(rv_uav)
        }
        uavDashboardFragmentV2 = UavDashboardFragment()
        // The no-UAV notice is built from two string resources and made visible at start.
        String.format(
            Res.getString(R.string.uav_selector_no_uav),
            Res.getString(R.string.sliding_menu_device)
        ).also {
            tv_notice.text = it
            tv_notice.visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        uavAdapter.setOnItemClickListener { _, _, position ->
            if (uavAdapter.isSelected(position)) {
                openUavDashBoard(uavAdapter.getItem(position))
            }
            onItemClick(position)
        }
        uavAdapter.setOnItemLongClickListener { _, view, position ->
            Timber.d("uav长按")
            uavAdapter.setSelected(position, true)
            // A long press selects and publishes the UAV like a tap, then starts a drag only when
            // UavManager allows it; returning true marks the press as handled.
            UavManager.currentUav.postValue(uavAdapter.getItem(position)!!)
            Bus.postSticky(UavSelectedEvent(uavAdapter.getItem(position)!!))
            if (_listener.canDragUav(uavAdapter.getItem(position) as Uav)) {
                view.startDrag(uavAdapter.getItem(position))
            }
            true
        }
        btn_device.setOnClickListener {
            val intent = Intent(context, DeviceActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun initData() {
        updateUavToServer()
    }

    /**
     * Fetches the account detail with the current user's access token and stores it through
     * UavRepository when the response carries data. A missing body skips the save, but the locally
     * reloaded full UAV list is still returned.
     */
    fun updateUavToServer() {
        val accountManager = AccountManager.getInstance()
        val user = accountManager.user
        object : CloudTask<List<Uav>>() {
            override fun run(): List<Uav> {
                val result =
                    MobileAPI.getCloudService().getAccountDetail(user.accessToken).execute().body()
                val account = result?.data
                if (account != null) {
                    UavRepository().saveUav(account)
                }
                return UavManager.load().all
            }

            override fun onSuccess(data: List<Uav>) {
                // Callbacks may arrive after the fragment is detached, when views and
                // childFragmentManager can't be used, so they return early.
                if (!isAdded) {
                    return
                }
                _listener.onUavLoaded(data)
                refreshDeployUavs()
                Timber.d("同步uav列表成功")
            }

            override fun onError(error: Throwable) {
                if (!isAdded) {
                    return
                }
                val fragmentManager = childFragmentManager
                // On a successful re-login the whole sync is retried. A cancel does nothing, and a
                // failed re-login shows a toast.
                error.handler(fragmentManager, object : IReLoginCallBack {
                    override fun onSuccess() {
                        updateUavToServer()
                    }

                    override fun onCancelled() {}

                    override fun onError(e: Throwable) {
                        ToastUtils.showToast("登录失败")
                    }
                })
            }
        }.start()
    }

    override fun onSupportVisible() {
        // Marks when the fragment became visible; updateUavMarker waits 1500 ms after this before
        // the first auto-centering.
        resumeTime = System.currentTimeMillis()
    }

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // The adapter is redrawn only on every second event: for counts 1, 2, 3 and 4 it notifies
        // on 2 and 4. Markers and the copy banner update on every event.
        if (++uavListUpdateCount % 2 == 0) {
            uavAdapter.notifyDataSetChanged()
        }
        showCopyProgress()
        updateUavMarker()
    }

    private var firstLocation = false
    private fun updateUavMarker() {
        Timber.d("updateUavMarker")

        uavMapOverlays.forEach { (uav, uavMarkerGroup) ->
            uavMarkerGroup.update(uav)
            Timber.d("update:${uav.fcId}")
        }

        //修正地图偏移
        UavManager.getDeploys().forEach {
            // Example: the fragment becomes visible at 0 ms. An event at 1200 ms skips centering.
            // An event at 1600 ms zooms to 18, centers on this deploy and sets firstLocation, so
            // later events only update base stations.
            if (!firstLocation && System.currentTimeMillis() - resumeTime > 1500) {
                val latitude = it.fcData.latitude
                val longitude = it.fcData.longitude
                if (abs(latitude) < 1e-7 && abs(longitude) < 1e-7) {
                    // This return leaves updateUavMarker itself, not just this iteration, so on
                    // that event no base station of this or any later deploy is updated.
                    return
                }

                map?.camera?.zoomTo(18.0)
                Thread.sleep(100)
                map?.camera?.setCenter(LatLng(latitude, longitude))
                firstLocation = true
            }

            updateBaseStation(it)
        }
    }

    private fun onItemClick(position: Int) {
        // Selects the row, then the listener publishes the current UAV and a sticky event and
        // centers the camera when a fix exists.
        uavAdapter.setSelected(position, true)
        uavAdapter.getItem(position)?.let { uav ->
            _listener.onSelectUav(uav)
        }
    }

    private fun showCopyProgress() {
        UavManager.currentUav.value?.let { uav ->
            if (1 <= uav.cameraData.copyProgress && 99 >= uav.cameraData.copyProgress) {
                cl_copy_progress.visibility = View.VISIBLE
                tv_copy_progress.text = getString(R.string.surveymain_transferring_photos_to_sd_card)
                tv_progress.visibility = View.VISIBLE
                tv_progress.text = "${uav.cameraData.copyProgress}%"
                pb_copy_progress.progress = uav.cameraData.copyProgress
                btn_close.visibility = View.GONE
            } else {
                when (uav.cameraData.copyProgress) {
                    // For 100 the text, progress and close button are set, but the line after the
                    // when hides the whole banner, as it does for every value outside 1 to 99.
                    100 -> {
                        tv_copy_progress.text = "照片已存储到SD卡"
                        tv_progress.visibility = View.GONE
                        pb_copy_progress.progress = uav.cameraData.copyProgress
                        btn_close.visibility = View.VISIBLE
                    }
                }
                cl_copy_progress.visibility = View.GONE
            }
        }
    }

    // 刷新无人机部署的独立函数
    fun refreshDeployUavs() {

        tempList.clear()
        tempList.addAll(UavManager.getDeploys())
        // Keeps the first previously selected position if it is still in range, otherwise uses 0.
        // With three deploys, a selection of [4] falls back to 0 and [1] stays 1; an empty
        // selection also gives 0.
        val position = uavAdapter.getSelectedPositions().let {
            if (it.isEmpty()) 0 else if (it[0] < tempList.size) it[0] else 0
        }
        uavAdapter.setNewData(tempList)
        if(tempList.isNotEmpty()) {
            uavAdapter.setSpanCount()
            onItemClick(position)
            // Indexes are 1-based and assigned after the selection callback: the first deploy gets
            // 1.
            tempList.forEachIndexed { i, uav -> uav.index = i + 1 }
        } else {
            // With no deploys the current UAV is cleared, so observers see null instead of a UAV
            // that is no longer deployed.
            UavManager.currentUav.postValue(null)
        }
        if (tempList.isNotEmpty()) {
            cl_deploy_notice.visibility = View.GONE
            // The dashboard child is loaded into its container on every refresh that has at least
            // one deploy.
            loadRootFragment(R.id.vg_uav_dashboard_v2, uavDashboardFragmentV2)
        } else {
            cl_deploy_notice.visibility = View.VISIBLE
        }

        when {
            // The grid and the plural flag apply only to two or more deploys. With exactly one,
            // the list is hidden and only the dashboard shows that UAV.
            tempList.size > 1 -> {
                deployChangeListener?.onDeployPlural(true)
                rv_uav.visibility = View.VISIBLE
            }
            else -> {
                deployChangeListener?.onDeployPlural(false)
                rv_uav.visibility = View.GONE
            }
        }

        showUavsOnMap(tempList)
        addWarningGroup(tempList)
        SessionManager.setRegisterUavs(tempList)
    }

    private var testTask: SimpleTask<TestModeResult>? = null

    private fun showUavsOnMap(data: List<Uav>?) {
        Timber.d("showUavOnMap(): ${data?.map { it.fcId }}")
        // Old groups are removed first so repeated calls don't stack markers. An empty list or a
        // missing map stops before anything is added.
        cleanUavGroupOverlay()
        if (data.isNullOrEmpty()) {
            return
        }
        if (map == null) {
            return
        }
        data.forEach { uav ->
            UavMapOverlayGroup(map!!).also {
                it.update(uav)
                it.setOnUavMarkerListener(object : UavMapOverlayGroup.OnUavMarkerListener {
                    override fun onClick(marker: IUavOverlay, mapView: IMap) {
                        // A marker tap finds the row by serial, ignoring case, then selects it,
                        // publishes it and opens the dashboard at once, unlike a list tap.
                        val sn = marker.uav.sn
                        (uavAdapter.data as List<Uav>).forEachIndexed { index, uav ->
                            if (uav.sn.equals(sn, true)) {
                                uavAdapter.setSelected(index, true)
                                UavManager.currentUav.postValue(uav)
                                Bus.postSticky(UavSelectedEvent(uav))
                                openUavDashBoard(uav)
                            }
                        }
                    }

                    override fun onLongClick(marker: IUavOverlay) {
                        val uav = marker.uav
                        // Same drag rule as a list long press.
                        if (_listener.canDragUav(uav)) {
                            view?.startDrag(uav)
                        }
                    }
                })
                uavMapOverlays.put(uav, it)
            }
        }
        map?.invalidate()
    }
    private fun cleanUavGroupOverlay() {
        // Each group removes its own overlays from the map before the shared map is emptied.
        uavMapOverlays.forEach { (uav, uavMarkerGroup) ->
            uavMarkerGroup.removeAll()
        }
        uavMapOverlays.clear()
    }

    private fun addWarningGroup(uavs: List<Uav>?) {
        // Warning groups are rebuilt from scratch on each refresh, one per UAV keyed by its
        // hashCode, with an empty name when the UAV has none.
        WarningGroupManager.cleanGroup()
        if (uavs.isNullOrEmpty()) {
            return
        }
        uavs.forEach { uav ->
            WarningGroupManager.addGroup(WarningGroup(uav.hashCode(), uav.name ?: ""))
        }
    }

    /**
     * The base-station overlay key is the overlay interface's simple name plus the serial, so each
     * UAV has at most one. A stationId of 0 removes it; otherwise an existing overlay is updated
     * in place or a new one is created.
     */
    private fun updateBaseStation(uav: Uav) {
        if (map == null) {
            return
        }
        uav.rtkData.let { rtk ->
            if (rtk.stationId == 0) {
                map!!.overlayManager.remove("${IBaseStationOverlay::class.java.simpleName}${uav.sn}")
            } else {
                val overlay = map!!.overlayManager.getOverlay<IMapOverlay>("${IBaseStationOverlay::class.java.simpleName}${uav.sn}")
                if (overlay is IBaseStationOverlay) {
                    overlay.baseStation = rtk
                } else {
                    OsmdroidMapFactory.createOverlay(
                        map!!,
                        IBaseStationOverlay::class.java
                    ).also {
                        it.baseStation = rtk
                        // After registering, the click handler reports the tap as handled whenever
                        // the overlay has a base station set.
                        map!!.overlayManager.add(it, "${IBaseStationOverlay::class.java.simpleName}${uav.sn}")
                        (it as Marker).setOnMarkerClickListener { marker, _ ->
                            (marker as IBaseStationOverlay).baseStation != null
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes no UAV to the listener, so callers publish the current UAV before calling this.
     */
    private fun openUavDashBoard(uav: Uav?) {
        if (uav == null) {
            return
        }
        dashBoardListener?.onOpen()
    }

    private var dashBoardListener: OnUavDashBoardOpenListener? = null
    fun setOnUavDashBoardOpenListener(listener: OnUavDashBoardOpenListener?) {
        dashBoardListener = listener
    }

    private var deployChangeListener: OnUavDeployChangeListener? = null
    fun setOnUavDeployChangeListener(listener: OnUavDeployChangeListener?) {
        deployChangeListener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the shared buffer and the adapter data along with the view; the next initView
        // and resume rebuild them.
        tempList.clear()
        uavAdapter.setNewData(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the current UAV so observers don't keep a selection made by this fragment.
        UavManager.currentUav.postValue(null)
        map = null
    }
}
