/*
 * Shows the current contract and one of its lands in a panel, and opens a photo-copy screen for
 * that land. Three LiveData streams from ContractManager fill currentContract and currentLand, and
 * whichever stream emits last decides the land shown. setLandStatus switches between a progress
 * ring and a data button based on the land's cloud and local states. Tapping the data button
 * fetches flight parameters, merges them into land.config and then starts a copy fragment through
 * the parent HomeFragment. The fragment is registered on the event bus only between onResume and
 * onPause.
 */
package com.ralranix.geomatics.survey.component.flight

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.LogUtils
import com.dinuscxj.progressbar.CircleProgressBar
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.GeoApiHelp
import com.ralranix.geomatics.cloud.model.geo.FlightParameter
import com.ralranix.geomatics.repository.database.task.entity.Contract
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.survey.HomeFragment
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.photo.FastModePhotosCopyFragmentV4
import com.ralranix.geomatics.survey.component.photo.LandViewModel
import com.ralranix.geomatics.survey.component.photo.PhotosCopyFragment
import com.ralranix.geomatics.survey.component.task.ContractsFragment
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.ui.event.UIUpdateEvent
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.ToastUtils

import me.yokeyword.fragmentation.ISupportFragment

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class ContractLandFragment  : BaseFragment() {


    /**
     * Used only to observe the stored record of the current land, so database changes refresh its
     * status.
     */
    var viewModel: LandViewModel = LandViewModel()
    /**
     * Set by the land observers; while null the data button click does nothing and the panel
     * controls are hidden.
     */
    var currentLand: Land?=null
    var currentContract:Contract?=null
    override fun getLayoutId() = R.layout.geosurvey_fragment_contract_land
    override fun initView(savedInstanceState: Bundle?) {
        // Placeholder text stays until the contract observer supplies a name.
        requireView().findViewById<TextView>(R.id.tv_contract).text=Res.getString(R.string.geosurvey_contract_land_empty)
    }

    override fun initListener() {
        // Opens the contract list so the user can pick a different contract or land.
        requireView().findViewById<ConstraintLayout>(R.id.vg_contract).setOnClickListener {
            startTaskManagement()
        }
        requireView().findViewById<ImageButton>(R.id.ibtn_data).setOnClickListener {
            // The click can come before any land has been observed, or after the lists cleared it.
            if(currentLand!=null) {
                queryFlightParameter(currentLand!!)
            }
        }
    }
    private fun queryFlightParameter(land: Land){
        // Multispectral lands with a target resolution below 10 are refused with a hint before any
        // network call. For example, a resolution of 8 shows the toast and returns without opening
        // the loading dialog.
        if (land.projectType== ProjectTypeEnum.MULTISPECTRAL &&land.config.targetResolution<10){
            ToastUtils.showToast(R.string.gsd_1cm_px_hint_text)
            return
        }else {
            // Each task outcome dismisses this dialog, in both the success and the error branch.
            val dialog = QMUITipDialog.Builder(context).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(Res.getString(R.string.base_dialog_loading))
                .create()
            dialog.show()

            object : SingleTask<FlightParameter?>() {
                // Returns the payload only when the response exists, has status 0 and carries
                // data. Any other response yields null, and the success branch then keeps the
                // local config unchanged.
                override fun onTaskRun(): FlightParameter? {
                    val result = GeoApiHelp.getFlightParameter(land.guid)
                    return if (result != null && result.status == 0 && result.data != null) {
                        result.data
                    } else null
                }
            }.success {
                dialog.dismiss()
                LogUtils.d("flightParameter $it")
                // Server values are applied only when the landID is non-empty, the resolution is
                // positive and the mode value is at least 1.
                if (it != null) {
                    if (it.landID.isNotEmpty()) {
                        // the returned upload mode is one above the enum ordinal
                        if (it.resolution > 0 && it.imageUploadingMode - 1 >= 0) {
                            // Maps the shifted value onto an enum entry by ordinal. A server value
                            // of 4 selects the entry with ordinal 3. A value past the listed
                            // entries gives null, which leaves the current mode in place.
                            val mode = when (it.imageUploadingMode - 1) {
                                ImageUploadingMode.UAV.ordinal -> ImageUploadingMode.UAV
                                ImageUploadingMode.APP.ordinal -> ImageUploadingMode.APP
                                ImageUploadingMode.SDCARD.ordinal -> ImageUploadingMode.SDCARD
                                ImageUploadingMode.XSTATION_1_2.ordinal -> ImageUploadingMode.XSTATION_1_2
                                ImageUploadingMode.XSTATION_1_4.ordinal -> ImageUploadingMode.XSTATION_1_4
                                ImageUploadingMode.CLOUD_1_2.ordinal -> ImageUploadingMode.CLOUD_1_2
                                ImageUploadingMode.CLOUD_1_4.ordinal -> ImageUploadingMode.CLOUD_1_4
                                else -> null
                            }
                            if (mode != null) {
                                land.config.imageUploadingMode = mode
                            }

                            // Resolution and overlaps are copied even when the mode could not be
                            // mapped.
                            land.config.targetResolution=it.resolution
                            land.config.verticalOverlap=it.verticalOverlap
                            land.config.horizontalOverlap=it.horizontalOverlap
                        }
                    }
                }
                // Checked again because the server resolution may have replaced the local one. A
                // land that passed the first check with 12 but received 5 from the server is
                // stopped here.
                if (land.projectType== ProjectTypeEnum.MULTISPECTRAL&&land.config.targetResolution<10){
                    ToastUtils.showToast(R.string.gsd_1cm_px_hint_text)
                    return@success
                }else {
                    (parentFragment as HomeFragment).start(getCopyFragment(land))
                }
            }.error {
                // On failure nothing was merged and the config already passed the first check, so
                // the land opens with its local settings.
                dialog.dismiss()
                (parentFragment as HomeFragment).start(getCopyFragment(land))
            }.start()
        }
    }
    /**
     * CLOUD_1_2 selects the fast-mode copy screen. Every other mode opens the regular one, and
     * both receive the same land instance the config was merged into.
     */
    private fun getCopyFragment(land: Land):BaseFragment{
        if (land.config.imageUploadingMode == ImageUploadingMode.CLOUD_1_2){
            return FastModePhotosCopyFragmentV4().apply {
                this.land = land
            }
        }else{
            return PhotosCopyFragment().apply {
                this.land = land
            }
        }
    }
    /**
     * The contract is loaded before the lands within one executor task, so the two loads run in
     * that order.
     */
    override fun initData() {

        AppExecutors.READ_IO.execute {
            ContractManager.loadContract()
            ContractManager.loadLands()
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so bus events reach this fragment only while it
        // is resumed.
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }
    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent){
            if (currentLand!=null){
            }else{
            }
    }
    /**
     * Requires the fragment's view to exist, because every branch looks up views through
     * requireView.
     */
    fun setLandStatus(land: Land){
        Timber.d("land name:"+land.name)
        Timber.d("task progress:"+land.getTaskProgress())
        Timber.d("local status:"+land.localStatus)
        Timber.d("cloud status:"+land.cloudStatus)
        // until excludes the upper bound. A cloud state equal to SURVEY takes this branch, while
        // FLIGHT_COMPLETE and anything outside the range fall to the else branch.
        if (land.cloudStatus in LandCloudState.SURVEY.state until LandCloudState.FLIGHT_COMPLETE.state){
            // Once local work has moved past LOCAL_START, the data button shows the uploading
            // icon. Before that, the ring shows the task progress and the button is hidden.
            if (land.localStatus>LandLocalState.LOCAL_START.state){
                requireView().findViewById<CircleProgressBar>(R.id.land_task_progress).visibility=View.GONE
                requireView().findViewById<ImageButton>(R.id.ibtn_data).visibility=View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.ibtn_data).setImageResource(R.mipmap.ic_land_data_uploading)
            }else {
                requireView().findViewById<CircleProgressBar>(R.id.land_task_progress).progress=land.getTaskProgress()
                requireView().findViewById<CircleProgressBar>(R.id.land_task_progress).visibility=View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.ibtn_data).visibility=View.GONE

            }
        }else{
            requireView().findViewById<CircleProgressBar>(R.id.land_task_progress).visibility=View.GONE
            requireView().findViewById<ImageButton>(R.id.ibtn_data).visibility=View.VISIBLE
            // Only PASSED shows the view-results icon. Every other state outside the survey range
            // shows the uploading icon.
            if (land.cloudStatus==LandCloudState.PASSED.state){
                requireView().findViewById<ImageButton>(R.id.ibtn_data).setImageResource(R.mipmap.ic_view_results_normal)
            }else{
                requireView().findViewById<ImageButton>(R.id.ibtn_data).setImageResource(R.mipmap.ic_land_data_uploading)
            }
        }
        if (requireView().findViewById<ImageButton>(R.id.ibtn_data).visibility == View.VISIBLE){
        }else{
        }

    }
    /**
     * Requires the parent fragment to be a HomeFragment; the cast throws otherwise. The same cast
     * is used when starting the copy screens.
     */
    private fun startTaskManagement(){
        (parentFragment as HomeFragment).start(ContractsFragment())
    }
    override fun initSubscribe() {
        // A null contract resets the panel text and hides both controls. A non-null contract only
        // updates the displayed name.
        ContractManager.getContractLiveData().observe(this, object : Observer<Contract?> {
            override fun onChanged(t: Contract?) {
                if (t == null){
                    currentLand=null
                    requireView().findViewById<TextView>(R.id.tv_contract).text=Res.getString(R.string.geosurvey_contract_land_empty)
                    requireView().findViewById<CircleProgressBar>(R.id.land_task_progress).visibility=View.GONE
                    requireView().findViewById<ImageButton>(R.id.ibtn_data).visibility=View.GONE
                }else {
                    currentContract=t
                    requireView().findViewById<TextView>(R.id.tv_contract).text =
                        t.contract?.name
                }
            }
        })
        // Each non-null land becomes current and is shown at once. Its stored record is then
        // observed so later database writes refresh the status.
        ContractManager.getLandLiveData().observe(this,object :Observer<Land?>{
            override fun onChanged(t: Land?) {
                if (t != null){
                    currentLand=t
                    setLandStatus(land=t)
                    viewModel.getLand(t.guid).observe(this@ContractLandFragment, object :Observer<LandDataEntity?>{
                        override fun onChanged(it: LandDataEntity?) {
                            if (it != null){
                                try {
                                    // The stored record is JSON and is parsed into a Land. A parse
                                    // failure is swallowed, and the status is still redrawn from
                                    // the existing currentLand.
                                    val land = JsonUtils.gson.fromJson(it.data,
                                        Land::class.java)
                                    // The record is merged only when its guid matches the land now
                                    // shown. This stops a record for an earlier land from
                                    // overwriting a newer selection.
                                    if (currentLand?.guid.equals(land.guid)){
                                        currentLand?.update(land)
                                    }
                                }catch (e: Exception){
                                }
                                if (currentLand!=null)setLandStatus(currentLand!!)
                            }
                        }
                    })
                }else{
                    currentLand=null
                    requireView().findViewById<TextView>(R.id.tv_contract).text=Res.getString(R.string.geosurvey_contract_land_empty)
                    requireView().findViewById<CircleProgressBar>(R.id.land_task_progress).visibility=View.GONE
                    requireView().findViewById<ImageButton>(R.id.ibtn_data).visibility=View.GONE
                }

            }
        })
        // A null or empty list clears the panel. Otherwise the first land in the list becomes
        // current and replaces any land set by the single-land stream.
        ContractManager.getLandsLiveData().observe(this,object :Observer<List<Land>?>{
            override fun onChanged(t: List<Land>?) {
                if (t.isNullOrEmpty()){
                    currentLand=null
                    requireView().findViewById<TextView>(R.id.tv_contract).text=Res.getString(R.string.geosurvey_contract_land_empty)
                    requireView().findViewById<CircleProgressBar>(R.id.land_task_progress).visibility=View.GONE
                    requireView().findViewById<ImageButton>(R.id.ibtn_data).visibility=View.GONE
                }else {

                    currentLand=t[0]
                    setLandStatus(land = currentLand!!)

                }
            }
        })
    }




}
