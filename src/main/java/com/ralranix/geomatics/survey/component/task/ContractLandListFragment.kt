/*
 * Shows one contract's lands as a multi-select list and as shapes on a satellite map, and on
 * confirm passes the chosen lands to ContractManager before notifying the caller. Data enters
 * through initSubscribe, which observes LandsViewModel.getLands for the contract guid and is the
 * only place that fills the adapter and the map overlay. When that list is empty and the contract
 * reports blocks, syncLands2 fetches the cloud land list in the background, writes block and land
 * rows to PrivateDB and stores cloud stages on them. Selection lives in the adapter's selector,
 * and toggleItem keeps the list, the overlay, the count text and the OK button in step. The caller
 * must set contract before initSubscribe runs, and each row's button asks the cloud for flight
 * parameters before opening a photo copy screen.
 */
package com.ralranix.geomatics.survey.component.task

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dinuscxj.progressbar.CircleProgressBar
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.geomatics.cloud.GeoApiHelp
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.cloud.CsContract
import com.ralranix.geomatics.cloud.model.geo.FlightParameter
import com.ralranix.geomatics.cloud.model.geo.LandStateMap
import com.ralranix.geomatics.map.MapFactory
import com.ralranix.geomatics.map.interfaces.IMultiLandOverlay
import com.ralranix.geomatics.map.interfaces.IMultiLandPreviewOverlay
import com.ralranix.geomatics.map.interfaces.OnLandsClickListener
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.BlockEntity
import com.ralranix.geomatics.repository.database.task.entity.Contract
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.project.ContractExInfo
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.repository.utils.EntityConvertUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.flight.ContractManager
import com.ralranix.geomatics.survey.component.photo.FastModePhotosCopyFragmentV4
import com.ralranix.geomatics.survey.component.photo.PhotosCopyFragment
import com.ralranix.geomatics.survey.component.task.utils.LandUtils
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.executor.CloudTask
import com.ralranix.geomatics.survey.utils.extension.handler
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.ui.view.CommonItemTouchListener
import com.ralranix.geomatics.ui.view.OnItemGestureListener
import com.ralranix.geomatics.ui.view.SelectableViewHolder
import com.ralranix.geomatics.ui.view.SimpleDataAdapter
import com.ralranix.geomatics.utils.JsonUtils
import com.ralranix.geomatics.utils.JtsUtils
import com.ralranix.geomatics.utils.LogUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.osmdroid.views.MapView

class ContractLandListFragment:BaseFragment() {
    /**
     * Holds the parsed lands; adapter positions are also the indexes the overlay uses for
     * selection.
     */
    private lateinit var landsAdapter: LandAdapter
    /**
     * Filled from the same list as the adapter in initSubscribe, so list positions and overlay
     * indexes refer to the same land.
     */
    private var multiLandOverlay: IMultiLandPreviewOverlay?=null
    private lateinit var landsViewModel: LandsViewModel
    /**
     * Starts true and is cleared on the first non-empty emission, so updateLandsState runs at most
     * once per fragment instance.
     */
    var refresh=true
    /**
     * Must be set before initSubscribe; when null nothing is observed and syncLands2 only shows
     * and hides the empty view.
     */
    var contract: Contract?=null
    /**
     * Called after pop() when the user confirms a selection.
     */
    var  listener:OnLandSelected?=null
    /**
     * Built on first access in initView; context!! throws if the fragment is not attached at that
     * point.
     */
    private val map: IMap by lazy {
        OsmMapImpl(context!!)
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_task_land_list
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return FragmentAnimator(R.anim.anim_slide_up,R.anim.anim_slide_down)
    }

    override fun initView(savedInstanceState: Bundle?) {
        landsAdapter=LandAdapter()
        // multi-select mode
        landsAdapter.selector.selectMode=2
        view!!.findViewById<RecyclerView>(R.id.rv_lands).layoutManager= LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_lands).adapter=landsAdapter
        // Maps a tap on a row to toggleItem with the row's adapter position.
        view!!.findViewById<RecyclerView>(R.id.rv_lands).addOnItemTouchListener(CommonItemTouchListener(context,object :
            OnItemGestureListener() {

            override fun onItemClick(view: View?, position: Int) {
                toggleItem(position)
            }


        }))
        map.setTileSource(SatelliteTileSource())
        // The overlay is registered with the map's overlay manager under the simple name of
        // IMultiLandOverlay.
        multiLandOverlay= MapFactory.createOverlay(map,IMultiLandPreviewOverlay::class.java)
        map.overlayManager.add(multiLandOverlay as IMapOverlay,IMultiLandOverlay::class.java.simpleName)
        // The map view is attached to the layout only when it is an osmdroid MapView.
        if(map.view is MapView)
            view!!.findViewById<FrameLayout>(R.id.fl_map).addView(map.view)
        if(contract!=null){
            view!!.findViewById<TextView>(R.id.tv_contract_name).text=contract?.contract?.name
        }
        // Stays disabled until toggleItem finds at least one selected position.
        view!!.findViewById<Button>(R.id.btn_ok).isEnabled=false
    }

    override fun initListener() {
        view!!.findViewById<ImageButton>(R.id.ibtn_back).setOnClickListener {
            pop()
        }
        view!!.findViewById<ImageButton>(R.id.ibtn_refresh).setOnClickListener {
            syncLands2()
        }
        multiLandOverlay?.setOnLandsClickListener(object :
            OnLandsClickListener {

            // An empty tap clears only the overlay highlight; the adapter selector, count text and
            // OK button keep their state. Each tapped land is found in the adapter by indexOf and
            // toggled, so tapping a selected land deselects it, and lands not in the adapter (-1)
            // are skipped. Returning true consumes the click.
            override fun onLandsLClick(landList: List<Land?>): Boolean {
                if (landList.isEmpty()){
                    multiLandOverlay?.setSelectedIndexes(null)
                }else{
                    landList.filterNotNull().forEach {
                        LogUtils.d("select mLand:${it.name}")
                        val indexOf = landsAdapter.indexOf(it)
                        if (indexOf > -1) toggleItem(indexOf)
                    }
                }
                return true
            }
        })
        view!!.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // Positions come from the selector and index into landsAdapter.items, which is the
            // list the overlay was given.
            val positions = landsAdapter.selector.getSelectedPositions();
            val lands= mutableListOf<Land>()
            positions.forEach {
                lands.add(landsAdapter.items[it])
            }
            // The contract is always handed over, but the lands only when the contract has a guid.
            ContractManager.setContract(contract)
            if(contract?.contract?.guid!=null){
                ContractManager.setLands(lands)
            }

            // The fragment is popped before the listener runs, so the listener sees this screen
            // already removed.
            pop()
            listener?.onLandSelected()
        }
    }

    override fun initSubscribe() {
        landsViewModel= ViewModelProviders.of(this).get(LandsViewModel::class.java)
        contract?.let {
            // guid!! throws if the contract has no inner contract or no guid.
            landsViewModel.getLands(it.contract?.guid!!).observe(this, Observer {
                val blockCount=contract?.contract?.block_count?:0
               // An empty result starts a cloud sync only when the contract reports blocks; with
               // block_count null or 0 the list simply stays empty.
               if(it.isNullOrEmpty()){
                  if(blockCount>0)
                    syncLands2()
               }else {
                   landsAdapter.clear()
                   // Rows whose JSON cannot be parsed are dropped, so adapter positions follow the
                   // parsed list rather than the database rows.
                   val lands=it.map {
                       try {
                           JsonUtils.gson.fromJson(it.data,Land::class.java)
                       }catch (e:Exception){
                           null
                       }
                   }.filterNotNull().toMutableList()
                   landsAdapter.addAll(lands)
                   landsAdapter.notifyDataSetChanged()
                   multiLandOverlay?.setLands(lands)
                   if (refresh){
                       refresh=false
                       updateLandsState(lands)
                   }

                   // Runs on every non-empty emission, so the camera returns to the contract
                   // bounds after each refresh.
                   moveToContract()
               }
            })
        }
    }
    /**
     * Parses the contract's rawData as a CsContract and zooms the camera to its bound points; a
     * missing or empty bound, or a parse failure, leaves the camera where it is.
     */
    private fun moveToContract(){
        contract?.contract?.let {
            try {
                val item=JsonUtils.gson.fromJson(it.rawData,CsContract::class.java)
                val bound=item.bound
                if(bound!=null&&bound.isNotEmpty()){
                    val lats= mutableListOf<LatLng>()
                    bound.forEach {
                        lats.add(LatLng(it.lat,it.lng))
                    }
                    (map.camera).zoomToBounds(lats,56)
                }
            }catch (e:Exception){e.printStackTrace()}

        }
    }
    /**
     * Shows the empty view as a loading indicator, then does all network and database work inside
     * CloudTask.run; onSuccess and onError both hide it again.
     */
    fun syncLands2(){
        view!!.findViewById<QMUIEmptyView>(R.id.empty_view).show(true)
        object : CloudTask<Boolean>() {
            override fun run(): Boolean {
                contract?.let { contract->

                    val contractId=contract.contract?.guid!!
                    // Stays at its default when description is null or cannot be parsed; it is
                    // only used by createLandOld.
                    var exinfo=ContractExInfo()
                    contract.contract?.let {
                        if(it.description!=null)
                        try {
                            exinfo=JsonUtils.gson.fromJson<ContractExInfo>(it.description,ContractExInfo::class.java!!)
                        }catch (e:Exception){e.printStackTrace()}
                    }
                    val blocklist=ArrayList<BlockEntity>()
                    // A synchronous call; a null body or null data leaves blocklist empty, and
                    // then nothing is written to the database.
                    val result=MobileAPI.getCloudService().getContractLandList(user.accessToken,contractId).execute().body()
                    result?.data?.forEach {
                        val points= arrayListOf<ILatLng>()
                        points.addAll(it.points.map {
                            LatLng(it.lat,it.lng)
                        })
                        // Area is computed in square metres from the block's points, and the block
                        // id is made project-prefixed by checkBlockId.
                        blocklist.add(BlockEntity(it.guid,contractId,it.id,checkBlockId(contract.contract?.id?:0L,it.id),1,JtsUtils.getAreaSizeM2(points),it.update_at,it.secret,JsonUtils.gson.toJson(it)))
                    }
                    if(blocklist.isNotEmpty()){
                        PrivateDB.getDatabase().blockDao().insertBlocks(blocklist)
                        var landDatalist=ArrayList<LandDataEntity>()
                        // Only blocks without an existing land row get a new Land, so rows already
                        // stored keep their data apart from the cloud status set below.
                        blocklist.forEach {
                            var landD=PrivateDB.getDatabase().landDataDao().queryByGuid(it.guid)
                            if(landD==null){
                                contract.contract?.let { contract->
                                    val land= if(contract.gsd>0)
                                        EntityConvertUtils.createLand(contract,it)
                                    else
                                        EntityConvertUtils.createLandOld(contractId,it,exinfo)
                                    landD= LandDataEntity(it.guid,contractId,JsonUtils.gson.toJson(land))
                                }
                                landD?.let {
                                    landDatalist.add(it)
                                }
                            }
                        }
                        if(landDatalist.isNotEmpty())
                            PrivateDB.getDatabase().landDataDao().insertLands(landDatalist)
                        //update cloudstates
                        val stateMap=HashMap<String, Int>()
                        val stateInfo=GeoApiHelp.getLandState(blocklist.map { it.guid })
                        if(stateInfo.status==0){
                            stateInfo.data?.forEach {
                                stateMap.put(it.taskUUID,it.stage)
                            }
                        }
                        // Reads every stored row for the contract, including those just inserted,
                        // and sets cloudStatus on those with a known stage.
                        val savedLandDatalist=PrivateDB.getDatabase().landDataDao().queryByContractUid(contractId)
                        if(!savedLandDatalist.isNullOrEmpty()){
                            savedLandDatalist.forEach {
                                val stage=stateMap.get(it.guid)
                                if(stage!=null){
                                    val land=JsonUtils.gson.fromJson(it.data,Land::class.java)
                                    land.cloudStatus=stage
                                    it.data=JsonUtils.gson.toJson(land)
                                }
                            }
                            PrivateDB.getDatabase().landDataDao().updateLands(savedLandDatalist)
                        }
                    }
                }
                return true
            }

            override fun onSuccess(result: Boolean) {
                super.onSuccess(result)
                view?.findViewById<QMUIEmptyView>(R.id.empty_view)?.hide()
            }
            // Prefixes the project id only when the block id has no underscore: project 12 and
            // block "7" give "12_7", while "12_7" is returned unchanged. A contract without an id
            // gives "0_7".
            private fun checkBlockId(projectId:Long,blockId:String):String{
                if(!blockId.contains("_"))
                    return "${projectId}_$blockId"
                return blockId
            }
            // Hides the loading view, shows the error message when there is one, then passes the
            // error to the shared handler; if a re-login through it succeeds, the sync is started
            // again.
            override fun onError(error: Throwable) {
                super.onError(error)
                view?.findViewById<QMUIEmptyView>(R.id.empty_view)?.hide()
                error.message?.let {
                    ToastUtils.showErrorToast(it)
                }
                error.handler(childFragmentManager,object :
                    IReLoginCallBack {
                    override fun onSuccess() {
                        syncLands2()
                    }

                    override fun onCancelled() {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
            }
        }.start()
    }

    /**
     * Refreshes cloud stages for the given lands and reports some of them as finished. Stages are
     * requested only for the passed lands, but every stored row of the contract is rewritten.
     */
    private fun updateLandsState(lands:List<Land>){
        view!!.findViewById<QMUIEmptyView>(R.id.empty_view).show(true)
        object : CloudTask<Boolean>() {
            override fun run(): Boolean {

                //update cloudstates
                val stateMap=HashMap<String, Int>()
                val ids=lands.map { it.guid }
                val stateInfo= GeoApiHelp.getLandState(ids)
                if(stateInfo.status==0){
                    stateInfo.data?.forEach {
                        stateMap.put(it.taskUUID,it.stage)
                    }
                }
                val finishList=mutableListOf<LandStateMap>()
                val contractId=contract?.contract?.guid
                if(contractId!=null){
                var landDatalist= PrivateDB.getDatabase().landDataDao().queryByContractUid(contractId)

                    if(!landDatalist.isNullOrEmpty()){
                    landDatalist.forEach {
                        val stage=stateMap.get(it.guid)
                        if(stage!=null){
                            val land=JsonUtils.gson.fromJson(it.data,Land::class.java)
                            land.cloudStatus=stage
                            // A land counts as finished when its cloud stage is SURVEY or FLIGHT
                            // while its local status is beyond LOCAL_START; each such land is
                            // reported with the value 200.
                            if((land.cloudStatus==LandCloudState.SURVEY.state || land.cloudStatus==LandCloudState.FLIGHT.state)&& land.localStatus>LandLocalState.LOCAL_START.state){
                                finishList.add(LandStateMap(land.guid,200))
                            }
                            it.data=JsonUtils.gson.toJson(land)
                        }
                    }
                        PrivateDB.getDatabase().landDataDao().updateLands(landDatalist)
                }
                }
                if(!finishList.isNullOrEmpty()){
                    // Runs after the database update; its result is not checked, and a failure
                    // here does not undo the stored stages.
                    GeoApiHelp.multiFinishSurvey(finishList)

                }

                return true
            }
            override fun onSuccess(result: Boolean) {
                view?.findViewById<QMUIEmptyView>(R.id.empty_view)?.hide()
            }
            override fun onError(error: Throwable) {
                view?.findViewById<QMUIEmptyView>(R.id.empty_view)?.hide()
            }

        }.start()
    }

    /**
     * Toggles one position and brings the count text, overlay highlight and OK button into line;
     * e.g. selecting the first land from nothing gives count 1 and an enabled button, and toggling
     * it again gives 0 and disables it.
     */
    private fun toggleItem(position: Int) {
        val selector = landsAdapter.selector;
        selector.toggle(position);
        updateCountText(selector.selectedCount);
        multiLandOverlay?.setSelectedIndexes(selector.selectedPositions)
        val selectedCount = selector.selectedCount
        view!!.findViewById<Button>(R.id.btn_ok).isEnabled=selectedCount>0
        // Redraws the map so the overlay shows the new selection.
        map.invalidate()
    }
    private fun updateCountText(count:Int){
        view!!.findViewById<TextView>(R.id.tv_land_count).text=String.format(getString(R.string.contract_land_list_selected_count_msg),count)
    }
    /**
     * Blocks multispectral lands whose target resolution is below 10, shows a loading dialog,
     * fetches flight parameters in the background and then opens the photo copy screen for the
     * land.
     */
    fun queryFlightParameter(land: Land){
        if(land.projectType== ProjectTypeEnum.MULTISPECTRAL){
            if (land.config.targetResolution < 10) {
                ToastUtils.showToast(R.string.gsd_1cm_px_hint_text)
                return
            }

        }
        val tipDialog = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(Res.getString(R.string.base_dialog_loading))
            .create()
        tipDialog.show()
        object: SingleTask<FlightParameter?>(){
            override fun onTaskRun(): FlightParameter? {
                // Returns data only when the response exists, has status 0 and carries data;
                // anything else becomes null and leaves the config unchanged.
                val flightParameter=GeoApiHelp.getFlightParameter(land.guid)
                if(flightParameter!=null&&flightParameter.status==0&&flightParameter.data!=null)
                    return flightParameter.data
                return null
            }
        }.success {
            tipDialog.dismiss()
            LogUtils.d("flightParameter $it")
            it?.let {
                // Parameters with an empty land id, a resolution of 0 or less, or an upload mode
                // below 1 are ignored, and the land keeps its current config.
                if(TextUtils.isEmpty(it.landID)||it.resolution<=0||(it.imageUploadingMode-1)<0){
                }else{


                    // The cloud mode is one-based and the enum ordinal is zero-based: a cloud
                    // value of 1 matches ordinal 0, 3 matches ordinal 2. A value matching none of
                    // the listed constants leaves the mode as it was.
                    var mode=it.imageUploadingMode-1
                    if (mode == ImageUploadingMode.UAV.ordinal) {
                        land.config.imageUploadingMode = ImageUploadingMode.UAV
                    } else if (mode == ImageUploadingMode.APP.ordinal) {
                        land.config.imageUploadingMode = ImageUploadingMode.APP
                    } else if (mode == ImageUploadingMode.SDCARD.ordinal) {
                        land.config.imageUploadingMode = ImageUploadingMode.SDCARD
                    } else if (mode == ImageUploadingMode.XSTATION_1_2.ordinal) {
                        land.config.imageUploadingMode = ImageUploadingMode.XSTATION_1_2
                    }else if (mode == ImageUploadingMode.XSTATION_1_4.ordinal) {
                        land.config.imageUploadingMode = ImageUploadingMode.XSTATION_1_4
                    }else if (mode == ImageUploadingMode.CLOUD_1_2.ordinal) {
                        land.config.imageUploadingMode = ImageUploadingMode.CLOUD_1_2
                    }else if (mode == ImageUploadingMode.CLOUD_1_4.ordinal) {
                        land.config.imageUploadingMode = ImageUploadingMode.CLOUD_1_4
                    }


                    land.config.targetResolution =it.resolution
                    land.config.verticalOverlap = it.verticalOverlap
                    land.config.horizontalOverlap = it.horizontalOverlap
                }
            }
            // Checked again because the cloud resolution may have replaced the one checked at the
            // start.
            if(land.projectType== ProjectTypeEnum.MULTISPECTRAL){
                if (land.config.targetResolution < 10) {
                    ToastUtils.showToast(R.string.gsd_1cm_px_hint_text)
                    return@success
                }

            }
            start(getCopyFragment(land))
        }.error {
            // On failure the copy screen still opens, using the land's existing config.
            tipDialog.dismiss()
            start(getCopyFragment(land))
        }.start()
    }
    /**
     * Only CLOUD_1_2 opens the fast-mode copy screen; every other mode, CLOUD_1_4 included, opens
     * PhotosCopyFragment.
     */
    private fun getCopyFragment(land: Land): BaseFragment {
        val mode = land.config.imageUploadingMode

        return if (mode == ImageUploadingMode.CLOUD_1_2) {
            FastModePhotosCopyFragmentV4().also {
                it.land = land
            }
        } else {
            PhotosCopyFragment().also {
                it.land = land
            }
        }
    }
    /**
     * Back always pops this fragment and reports the event as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }
    /**
     * Binds each land to its row and lets the shared selector apply the row's selected state.
     */
    private inner class LandAdapter :SimpleDataAdapter<RecyclerView.ViewHolder, Land>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view=  LayoutInflater.from(parent.context).inflate(R.layout.fragment_task_land_item,parent,false)
            return   LandViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val landItem=getItem(position) as Land
            (holder as LandViewHolder).bind(landItem)

            // Runs after bind so a recycled holder shows the selection of its new position.
            selector.bindHolder(holder,position)
        }
    }
    inner class LandViewHolder(view:View): SelectableViewHolder(view){
        var tv_name=view.findViewById<TextView>(R.id.tv_land_name)
        var tv_time=view.findViewById<TextView>(R.id.tv_create_at)
        var tv_area=view.findViewById<TextView>(R.id.tv_land_size)
        var tv_state=view.findViewById<TextView>(R.id.tv_land_state)
        var land_progress=view.findViewById<CircleProgressBar>(R.id.land_progress)
        var ibtn_uploading=view.findViewById<ImageButton>(R.id.ibtn_uploading)
        /**
         * Recomputes the area from the land's points on each bind and formats it in the default
         * area unit.
         */
        fun bind(land:Land){
            tv_name.text=land.name
            val points= arrayListOf<ILatLng>()
            points.addAll(land.points.map {
                LatLng(it.latitude,it.longitude)
            })
            tv_area.text=AreaUnits.getDefault().formatFromStandard(JtsUtils.getAreaSizeM2(points))
            tv_state.text=LandUtils.getLandCloudState(land.cloudStatus)
            // For a cloud status from SURVEY up to, but not including, FLIGHT_COMPLETE, a local
            // status beyond LOCAL_START shows the upload icon; otherwise the progress ring shows
            // the task progress.
            if(land.cloudStatus>=LandCloudState.SURVEY.state&&land.cloudStatus<LandCloudState.FLIGHT_COMPLETE.state){
               if(land.localStatus>LandLocalState.LOCAL_START.state){
                   land_progress.visibility=View.GONE
                   ibtn_uploading.visibility=View.VISIBLE
                   ibtn_uploading.setImageResource(R.mipmap.ic_land_data_uploading)
                }else{
                   land_progress.progress=land.getTaskProgress()
                   land_progress.visibility=View.VISIBLE
                   ibtn_uploading.visibility=View.GONE
               }
            }else{
                land_progress.visibility=View.GONE
                ibtn_uploading.visibility=View.VISIBLE
                // Outside that range only PASSED shows the results icon; every other status shows
                // the upload icon.
                if(land.cloudStatus== LandCloudState.PASSED.state)
                    ibtn_uploading.setImageResource(R.mipmap.ic_view_results_normal)
                else
                ibtn_uploading.setImageResource(R.mipmap.ic_land_data_uploading)
            }

            // Set again on each bind so a recycled holder acts on the land it now shows.
            ibtn_uploading.setOnClickListener {
                queryFlightParameter(land)
            }
        }

        /**
         * Copies the activated state onto the item view's selected state so the row shows as
         * selected.
         */
        override fun setActivated(activated: Boolean) {
            super.setActivated(activated)
            itemView.isSelected = activated
        }
    }

    /**
     * Callback run after the user confirms a selection and the fragment has been popped.
     */
    interface  OnLandSelected{
        fun onLandSelected()
    }
}
