/*
 * Lets the user outline an inspection area on a map, split it into blocks and save it as a named
 * contract. initView builds the map layers, a location overlay, a no-fly overlay, a search marker
 * and an InspectOverlay; initListener then wires the buttons. The boundary comes from KML or SHP
 * files, which arrive through a Bus event, and the blocks come from InspectOverlay. Saving sends
 * the contract and then its blocks in batches to the cloud service. If any upload fails, the same
 * data is written to the local database instead, and the fragment closes either way.
 */
package com.ralranix.geomatics.survey.component.task.planning

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import com.nbsp.materialfilepicker.MaterialFilePicker
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.MapScrollEvent
import com.ralranix.agri.map.core.event.MapZoomEvent
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.map.osmdroid.tilesource.StreetTileSource
import com.ralranix.geomatics.map.MapCameraManager
import com.ralranix.geomatics.map.MapFactory
import com.ralranix.geomatics.map.interfaces.ILocationOverlay
import com.ralranix.geomatics.map.interfaces.IMapFactory
import com.ralranix.geomatics.map.interfaces.INoFlyAreaOverlay
import com.ralranix.geomatics.map.overlay.RoadTileOverlay
import com.ralranix.geomatics.map.tile.GoogleRoadTileSource
import com.ralranix.geomatics.map.tile.PrivateHDTileSource
import com.ralranix.geomatics.repository.interfaces.KMLFilePathEvent
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.task.map.InspectOverlay
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.GPSUtils
import com.ralranix.geomatics.utils.LogUtils
import com.ralranix.geomatics.utils.executor.AppExecutors
import com.dorravia.support.geo.LatLng
import java.util.Collections
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.osmdroid.tileprovider.MapTileProviderBase
import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.cloud.CsBlock
import com.ralranix.geomatics.cloud.model.cloud.CsContract
import com.ralranix.geomatics.cloud.model.cloud.CsPoint
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.BlockEntity
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity
import com.ralranix.geomatics.repository.model.camera.CameraManager
import com.ralranix.geomatics.repository.model.camera.XCameraConfig
import com.ralranix.geomatics.repository.utils.EntityConvertUtils
import com.ralranix.geomatics.survey.utils.executor.CloudTask
import com.ralranix.geomatics.utils.GDALUtils
import com.ralranix.geomatics.utils.JsonUtils
import com.ralranix.geomatics.utils.JtsUtils
import com.ralranix.geomatics.utils.KMLUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.UnixTime
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.ralranix.nofly.NoFly
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * initView must run before initListener and the lifecycle callbacks, because they use the lateinit
 * map, overlays and marker that initView creates.
 */
class InspectionFragment : BaseFragment() {

    /**
     * Must be set before initView runs, since initView reads it to decide whether to add the
     * private HD tile layer. The save action stores it and projectType by ordinal.
     */
    var planningType: PlanningTypeEnum = PlanningTypeEnum.NORMAL
    var projectType: ProjectTypeEnum = ProjectTypeEnum.NORMAL
    private lateinit var map: IMap
    private lateinit var mapCameraTool: MapCameraManager
    private lateinit var locationOverlay: ILocationOverlay
    /**
     * Supplies both the boundary points and the block polygons that the save action uploads, so
     * the save action reads whatever state undo and mark have left in it.
     */
    lateinit var inspectOverlay: InspectOverlay

    /**
     * Stays disabled until an address search returns a position, then moves to each new search
     * result.
     */
    lateinit var positionMarker: Marker

    override fun getLayoutId(): Int = R.layout.fragment_inspection_task_planning

    /**
     * Builds the map stack in a fixed order: location and no-fly overlays, satellite base,
     * optional private HD tiles, road labels, then the inspection overlay. It then adds the
     * marker, attaches the map view and registers on the Bus.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val ctx = context!!
        map = OsmMapImpl(ctx)
        mapCameraTool = MapCameraManager(map)

        locationOverlay = MapFactory.createOverlay(map, ILocationOverlay::class.java)
        map.overlayManager.add(locationOverlay, ILocationOverlay::class.java.simpleName)
        val noFlyAreaOverlay = MapFactory.createOverlay(map, INoFlyAreaOverlay::class.java)
        noFlyAreaOverlay.isVisible = true
        map.overlayManager.add(noFlyAreaOverlay, INoFlyAreaOverlay::class.java.simpleName)

        map.setTileSource(SatelliteTileSource())
        // Only INSPECT planning adds this extra layer, and it is keyed by the current user's guid.
        if (planningType == PlanningTypeEnum.INSPECT) {
            val ts: MapTileProviderBase = MapTileProviderBasic(ctx, PrivateHDTileSource(AccountManager.instance.user.guid))
            val tileOverlay = RoadTileOverlay(ts, ctx)
            tileOverlay.isVisible = true
            tileOverlay.setLoadingBackgroundColor(Color.TRANSPARENT)
            tileOverlay.setLoadingLineColor(Color.TRANSPARENT)
            map.overlayManager.addTileOverlay(tileOverlay)

        }
        // A default locale whose language is "zh" gets StreetTileSource; every other language gets
        // GoogleRoadTileSource. Its transparent loading colours keep unloaded tiles from hiding
        // the layers beneath.
        val ts: MapTileProviderBase = MapTileProviderBasic(ctx, if (Locale.getDefault().language.equals("zh", true)) StreetTileSource() else GoogleRoadTileSource())
        val tileOverlay = RoadTileOverlay(ts, ctx)
        tileOverlay.isVisible = true
        tileOverlay.setLoadingBackgroundColor(Color.TRANSPARENT)
        tileOverlay.setLoadingLineColor(Color.TRANSPARENT)
        map.overlayManager.addTileOverlay(tileOverlay)


        // Added after the tile layers so the drawn boundary and blocks sit above the imagery.
        inspectOverlay = InspectOverlay(map)
        map.overlayManager.addTileOverlay(inspectOverlay)

        // init marker
        val mapView = map.view as MapView
        positionMarker = Marker(mapView)
        positionMarker.setIcon(Res.getDrawable(R.mipmap.ic_position_marker))
        mapView.overlayManager.add(positionMarker)
        // Kept disabled so no marker appears until a search result enables it.
        positionMarker.setEnabled(false)
        // Returning false reports the click as not handled by this listener.
        positionMarker.setOnMarkerClickListener { marker, mapView ->
            return@setOnMarkerClickListener false
        }

        // The map view is only usable on screen once it is inserted into the fl_map container.
        requireView().findViewById<FrameLayout>(R.id.fl_map).addView(map.view)
        Bus.register(this)

        locationOverlay.enableLocation()

        // The 500 ms delay gives the location overlay time to get a fix. locationToMe does nothing
        // if no location is known yet.
        handler.postDelayed({
            locationToMe()
        }, 500)
    }

    /**
     * Held in a field so the scroll listener can cancel and repost the same Runnable instance.
     */
    private var scrollFinishedCallback = Runnable {
        updateNoFlyArea(map)
    }

    override fun initListener() {
        map.addMapListener(object : IMapListener {
            override fun onScroll(event: MapScrollEvent): Boolean {
                // Debounces scrolling: each scroll event pushes the update back another 200 ms, so
                // no-fly areas reload only after the map has been still for 200 ms. Zooming never
                // triggers a reload.
                handler.removeCallbacks(scrollFinishedCallback)
                handler.postDelayed(scrollFinishedCallback, 200)
                return false
            }

            override fun onZoom(event: MapZoomEvent): Boolean {
                return false
            }
        })
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            pop()
        }
        // The search result zooms to level 16, centres the map on the chosen position and moves
        // the marker there.
        requireView().findViewById<FrameLayout>(R.id.btn_search).setOnClickListener {
            val fragment = AddressSearchFragment()
            fragment.setListener(object : AddressSearchFragment.OnGetSearchResult {
                override fun onGetResult(position: LatLng) {
                    map.camera.zoomTo(16.0)
                    map.camera.setCenter(position.latitude, position.longitude)
                    positionMarker.setPosition(GeoPoint(position.latitude, position.longitude))
                    if (!positionMarker.isEnabled) positionMarker.setEnabled(true)
                    map.invalidate()
                }
            })
            start(fragment)
        }
        requireView().findViewById<ImageButton>(R.id.btn_locate_me).setOnClickListener {
            reset()
            locationToMe()
        }
        // The picked path comes back through the Bus as a KMLFilePathEvent, handled by
        // onGetKMLFilePathEvent. The filter only lists names ending in lowercase .kml or .shp.
        requireView().findViewById<Button>(R.id.btn_import).setOnClickListener {
            MaterialFilePicker()
                    .withActivity(activity)
                    .withRequestCode(KMLFilePathEvent.KML_REQUEST_CODE)
                    .withFilter(Pattern.compile(".*\\.((kml)|(shp))$"))
                    .start()
        }

        requireView().findViewById<Button>(R.id.btn_undo).setOnClickListener {
            inspectOverlay.undo()
        }
        requireView().findViewById<Button>(R.id.btn_mark).setOnClickListener {
            inspectOverlay.mark()
        }
        // Asks for a name, shows a non-cancelable loading tip, builds the contract and its blocks,
        // then uploads them in a CloudTask. The tip is dismissed in both result callbacks.
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            val builder = QMUIDialog.EditTextDialogBuilder(activity).apply {
                setTitle(getString(R.string.planing_project_saving_msg))
                setInputType(InputType.TYPE_CLASS_TEXT)
                addAction(Res.getString(R.string.base_button_cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                addAction(Res.getString(R.string.base_button_ok), QMUIDialogAction.ActionListener { dialog, _ ->
                    val text = this@apply.editText.text

                    // Rejects empty and whitespace-only names and leaves the dialog open so the
                    // user can retry.
                    if (text.isNullOrEmpty() or text.isNullOrBlank()) {
                        val errMsg = getString(R.string.planning_project_saving_invalide_name)
                        ToastUtils.showErrorToast(errMsg)
                        return@ActionListener
                    }
                    dialog.dismiss()

                    val tipDialog = QMUITipDialog.Builder(this@InspectionFragment.context)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord(getString(R.string.survey_common_saving)).create()
                    tipDialog.setCancelable(false)
                    tipDialog.show()

                    // The contract's gsd and its side and frontal overlaps always come from the
                    // default 2000 camera configuration, not from anything the user chose.
                    val default2000Camera = CameraManager.get2000Camera()
                    val defaultConfig = XCameraConfig(default2000Camera)

                    // The id and update_at both come from UnixTime.now(). The bound is copied from
                    // the overlay's current boundary points.
                    val csContract = CsContract().apply {
                        name = text.toString()
                        guid = UUID.randomUUID().toString()
                        id = UnixTime.now()
                        bound = inspectOverlay.boundPoints.map { CsPoint(it.latitude, it.longitude) }
                        update_at = UnixTime.now()
                        project_type = projectType.ordinal
                        planning_type = planningType.ordinal
                        this.gsd = defaultConfig.targetResolution
                        this.side_overlap = defaultConfig.horizontalOverlap
                        this.frontal_overlap = defaultConfig.verticalOverlap
                    }

                    val blocks = inspectOverlay.blocks

                    csContract.block_count = blocks.size

                    val blockEntities = mutableListOf<BlockEntity>()
                    val landEntities = mutableListOf<LandDataEntity>()

                    // Block numbering starts at 1, so the first block gets the suffix "001".
                    var seq = 1

                    val csBlocks = mutableListOf<CsBlock>()
                    blocks.forEach {
                        val csBlock = CsBlock()
                        csBlock.guid = UUID.randomUUID().toString()
                        // Every block gets a fresh random guid and an id of the form "<user
                        // id>_<six UUID chars>_<seq>".
                        csBlock.id = buildLandId(getSeq(seq))
                        csBlock.points = ArrayList()
                        csBlock.points.addAll(it.map { ilatlng -> CsPoint(ilatlng.latitude, ilatlng.longitude) })

                        val blockEntity = BlockEntity(
                                guid = csBlock.guid,
                                contract_uid = csContract.guid,
                                blockId = csBlock.id,
                                name = csBlock.id,
                                status = 0,
                                area_size = JtsUtils.getAreaSizeM2(it),
                                create_at = UnixTime.now(),
                                rawData = JsonUtils.gson.toJson(csBlock),
                                secret = null
                        )
                        blockEntities.add(blockEntity)

                        // Runs a database query on the current thread for each block. A land
                        // entity is prepared only when no land row exists yet for that block guid.
                        if (PrivateDB.getDatabase().landDataDao().queryByGuid(csBlock.guid) == null) {
                            val land = EntityConvertUtils.createLand(csContract, blockEntity)
                            val string = JsonUtils.gson.toJson(land)
                            landEntities.add(LandDataEntity(csBlock.guid, csContract.guid, string))
                        }

                        csBlocks.add(csBlock)
                        seq++
                    }


                    // Runs the network calls through CloudTask. A non-successful contract or batch
                    // response throws, which routes to onError. Batches already accepted before
                    // the failure are not rolled back.
                    object : CloudTask<Boolean>() {
                        override fun run(): Boolean {
                            LogUtils.d(JsonUtils.gson.toJson(csContract))
                            val start = System.currentTimeMillis()
                            val contractResponse = MobileAPI.getCloudService().saveContract(user.accessToken, JsonUtils.gson.toJson(csContract)).execute()
                            if (!contractResponse.isSuccessful) throw IllegalStateException("save contract failed: ${contractResponse.code()}")
                            val end = System.currentTimeMillis()
                            LogUtils.d("save c:${end - start}")

                            // Batch size depends on the block count: more than 30 gives 10, 11 to
                            // 30 gives 5, 6 to 10 gives 3, and 5 or fewer gives 1. For example, 45
                            // blocks give batch 10 and start indexes 0, 10, 20, 30 and 40.
                            var batch: Int = 1
                            val total = csBlocks.size
                            when {
                                total > 30 -> {
                                    batch = 10
                                }
                                total > 10 -> {
                                    batch = 5
                                }
                                total > 5 -> {
                                    batch = 3
                                }
                            }
                            // upload the blocks in batches; the last one takes the remainder
                            for (start in 0 until total step batch) {
                                // A full batch is used unless it would pass the end. For 45
                                // blocks, start 40 gives 40 + 10 > 45, so end becomes 45 % 10 = 5
                                // and the slice is 40 to 45. With zero blocks the loop never runs.
                                var end = batch
                                if (start + batch > csBlocks.size) {
                                    end = total % batch
                                }

                                val subs = csBlocks.subList(start, end + start)
                                val landsResponse = MobileAPI.getCloudService().appendLandsOld(user.accessToken, JsonUtils.gson.toJson(subs), csContract.guid).execute()
                                if (!landsResponse.isSuccessful) throw IllegalStateException("save blocks failed: ${landsResponse.code()}")

                            }
                            return true
                        }

                        /**
                         * On success nothing is written to the local database; the contract exists
                         * only on the cloud side.
                         */
                        override fun onSuccess(t: Boolean) {
                            tipDialog.dismiss()
                            pop()
                        }

                        /**
                         * Any failure, including a failed contract save, stores the contract,
                         * blocks and land data locally on the disk executor. The fragment is
                         * closed without waiting for that write.
                         */
                        override fun onError(error: Throwable) {
                            tipDialog.dismiss()
                            ToastUtils.showErrorToast(error.message ?: "")

                            AppExecutors.DISK_IO.execute {
                                PrivateDB.getDatabase().contractDao().insert(EntityConvertUtils.createContract(csContract))
                                PrivateDB.getDatabase().blockDao().insertBlocks(blockEntities)
                                PrivateDB.getDatabase().landDataDao().insertLands(landEntities)
                            }

                            pop()
                        }
                    }.start()

                })
            }.create().show()


        }

    }


    /**
     * Returns "<user id>_<first 6 chars of a random UUID>_<seq>". The random middle part means
     * repeated calls with the same seq give different ids.
     */
    internal fun buildLandId(seq: String): String {
        val prefix = UUID.randomUUID().toString().subSequence(0, 6)
        val builder = StringBuilder()
        builder.append("${AccountManager.instance.user.id}")
        builder.append("_")
        builder.append(prefix)
        builder.append("_")
        builder.append(seq)
        return builder.toString()
    }

    /**
     * Zero-pads to three digits: 5 gives "005", 42 gives "042", and 123 or more, like any negative
     * number, is returned unchanged.
     */
    internal fun getSeq(number: Int): String {
        return if (number in 0..9) {
            "00$number"
        } else if (number in 10..99) {
            "0$number"
        } else {
            "$number"
        }
    }

    /**
     * Looks the location overlay up by its class simple name, the key used when initView
     * registered it. It returns silently when no fix exists, and otherwise zooms to 18 on the
     * user's position.
     */
    private fun locationToMe() {
        val location = (map.overlayManager.getOverlay<ILocationOverlay>(ILocationOverlay::class.java.simpleName) as ILocationOverlay).getLocation()
                ?: return
        map.camera.zoomTo(18.0)
        map.camera.setCenter(LatLng(location.latitude, location.longitude))
    }

    /**
     * Clears the locate button's selected state and turns off orientation tracking on the location
     * overlay.
     */
    private fun reset() {
        val typeButton = requireView().findViewById<ImageButton>(R.id.btn_locate_me)
        typeButton.setSelected(false)
        (map.overlayManager.getOverlay<ILocationOverlay>(ILocationOverlay::class.java.simpleName) as ILocationOverlay).disableOrientation()
    }

    /**
     * Location updates are active only between onResume and onPause. If GPS is off, a warning
     * dialog offers to open the GPS settings.
     */
    override fun onResume() {
        super.onResume()
        locationOverlay.enableLocation()

        if (!GPSUtils.isOpen(context!!)) {
            Dialogs.warningOK("请开启手机GPS定位")
                    .setOnOkClick {
                        GPSUtils.openGPS(context!!)
                    }
                    .show(fragmentManager)
        }
    }

    override fun onPause() {
        super.onPause()
        locationOverlay.disableLocation()
    }

    /**
     * Bus.unregister pairs with the Bus.register call in initView, which stops further file events
     * from reaching this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
        locationOverlay.disableLocation()
    }

    /**
     * Back always pops this fragment and reports the press as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    /**
     * Receives the path chosen in the file picker on the main thread and parses it off the main
     * thread through SimpleTask. A null path is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetKMLFilePathEvent(event: KMLFilePathEvent) {
        LogUtils.d("KMLFilePathEvent")
        event.path?.let {
            object : SimpleTask<List<LatLng>>() {
                override fun run(): List<LatLng> {
                    // The parser is chosen by suffix only; any other suffix yields an empty list.
                    return when {
                        it.endsWith("kml") -> KMLUtils.readKML(it)
                        it.endsWith("shp") -> GDALUtils.readShp(it)
                        else -> Collections.emptyList()
                    }
                }

                override fun onSuccess(result: List<LatLng>) {
                    // An empty result shows an error toast and leaves the current boundary
                    // untouched.
                    if (result.isEmpty()) {
                        ToastUtils.showErrorToast("导入文件没有多边形区域")
                        return
                    }
                    // The parsed points replace the whole boundary. map.invalidate redraws it
                    // right away.
                    inspectOverlay.boundPoints = result
                    map.invalidate()
                }

                override fun onError(error: Throwable) {
                    // Parse exceptions show their own message; the fixed fallback text is used
                    // only when the message is null.
                    ToastUtils.showErrorToast(error.message
                            ?: "解析文件错误, 请检查导入文件是否正确")
                }
            }.start()
        }
    }

    /**
     * Called by the scroll debounce. It queries no-fly areas around the visible centre on the read
     * executor and pushes them into the overlay registered under the INoFlyAreaOverlay simple
     * name.
     */
    private fun updateNoFlyArea(map: IMap?) {
        if (map == null) {
            return
        }
        AppExecutors.READ_IO.execute {
            try {
                val mapView = map.view as MapView
                val boundingBox = mapView.boundingBox
                // The search uses the visible bounding box centre with a fixed radius argument of
                // 50000.0 and the current user's guid.
                val areas = NoFly.getManager().findAreas(boundingBox.center.latitude, boundingBox.center.longitude, 50000.0, AccountManager.instance.user.guid)
                val overlay = map.overlayManager.getOverlay<com.ralranix.agri.map.core.overlay.IMapOverlay>(INoFlyAreaOverlay::class.java.simpleName)
                // The type check skips the update if the overlay stored under that key is missing
                // or of another type. Any exception in the block is only printed.
                if (overlay is INoFlyAreaOverlay) {
                    overlay.setNoFlyAreas(areas)
                    LogUtils.d("update nofly overlay")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
