/*
 * Hosts the map screen where a survey area or route is drawn, shows its live size, photo count and
 * time, and saves it as a contract with one block per drawn land. initView builds the osmdroid
 * map, the location, no-fly and drawing overlays and a search marker, and initListener wires the
 * buttons and the drawing overlay's callbacks to the summary views. Saving checks the drawing,
 * asks for a name, uploads the contract and then its blocks in batches, and on any failure writes
 * the same data to the local database instead. An imported KML or SHP path arrives as a bus event
 * and becomes the drawing's boundary. planningType and projectType must be set before the view is
 * created, because initView reads them to configure the camera and the overlay.
 */
package com.ralranix.geomatics.survey.component.task.planning

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.nbsp.materialfilepicker.MaterialFilePicker
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.MapScrollEvent
import com.ralranix.agri.map.core.event.MapZoomEvent
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.cloud.CsBlock
import com.ralranix.geomatics.cloud.model.cloud.CsContract
import com.ralranix.geomatics.cloud.model.cloud.CsPoint
import com.ralranix.geomatics.map.MapCameraManager
import com.ralranix.geomatics.map.MapFactory
import com.ralranix.geomatics.map.interfaces.ILocationOverlay
import com.ralranix.geomatics.map.interfaces.INoFlyAreaOverlay
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.BlockEntity
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity
import com.ralranix.geomatics.repository.interfaces.KMLFilePathEvent
import com.ralranix.geomatics.repository.model.camera.CameraManager
import com.ralranix.geomatics.repository.model.camera.XCamera
import com.ralranix.geomatics.repository.model.camera.XCameraConfig
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.repository.utils.EntityConvertUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.task.map.AreaPlaningOverlay
import com.ralranix.geomatics.survey.utils.executor.CloudTask
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.ui.view.NumberNamedView
import com.ralranix.geomatics.ui.view.TextNamedView
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.GDALUtils
import com.ralranix.geomatics.utils.JsonUtils
import com.ralranix.geomatics.utils.JtsUtils
import com.ralranix.geomatics.utils.KMLUtils
import com.ralranix.geomatics.utils.LogUtils
import com.ralranix.geomatics.utils.RouteUtil
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.UnixTime
import com.ralranix.geomatics.utils.executor.AppExecutors
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.ralranix.nofly.NoFly
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import java.util.ArrayList
import java.util.Collections
import java.util.UUID
import java.util.regex.Pattern
import kotlin.math.roundToInt
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/**
 * A screen fragment whose map, overlays and camera settings live in lateinit fields. These are
 * filled in initView, so initListener and the lifecycle methods depend on initView having run
 * first.
 */
class PlaningFragment : BaseFragment() {
    internal lateinit var map: IMap
    private lateinit var locationOverlay: ILocationOverlay
    private lateinit var mapCameraTool: MapCameraManager
    internal lateinit var drawOverlay: AreaPlaningOverlay
    /**
     * Called only after every upload request succeeded, just before the fragment pops itself.
     */
    var listener: OnUpdate? = null

    lateinit var positionMarker: Marker
    /**
     * Camera model taken from CameraManager.get2000Camera(); cameraConfig below wraps it, and one
     * config instance is shared with the drawing overlay and the settings dialog.
     */
    private val camera: XCamera = CameraManager.get2000Camera()
    internal var cameraConfig = XCameraConfig(camera)

    /**
     * Read in initView and in most button handlers, so a value assigned after the view exists
     * leaves the map configured for the old type.
     */
    var planningType = PlanningTypeEnum.NORMAL
    var projectType: ProjectTypeEnum = ProjectTypeEnum.NORMAL

    override fun getLayoutId(): Int = R.layout.fragment_task_planning

    override fun initView(savedInstanceState: Bundle?) {
        // The map is rebuilt on every view creation. Every overlay below is registered on it under
        // its interface's simple class name, and later lookups use the same key.
        map = OsmMapImpl(context!!)
        mapCameraTool = MapCameraManager(map)
        locationOverlay = MapFactory.createOverlay(map, ILocationOverlay::class.java)
        map.overlayManager.add(locationOverlay as IMapOverlay, ILocationOverlay::class.java.simpleName)

        MapFactory.createOverlay(map, INoFlyAreaOverlay::class.java).apply {
            isVisible = true
            map.overlayManager.add(this, INoFlyAreaOverlay::class.java.simpleName)
        }

        map.setTileSource(SatelliteTileSource())

        // GRID gets setValues(70, 80, 50), and MULTISPECTRAL then overrides the target resolution
        // to 25 and recalculates. A multispectral grid project therefore ends with resolution 25
        // and the GRID values for everything calculate does not change.
        if (planningType == PlanningTypeEnum.GRID) {
            cameraConfig.setValues(70, 80, 50)
        }
        if (projectType == ProjectTypeEnum.MULTISPECTRAL) {
            cameraConfig.targetResolution = 25
            cameraConfig.calculate()
        }
        // The overlay takes the fragment's planning type first, so the check below reads the
        // copied value. The larger land limit and drawing size apply when either the type is GRID
        // or the project is multispectral.
        drawOverlay = AreaPlaningOverlay(map).apply {
            planningType = this@PlaningFragment.planningType
            if (this.planningType == PlanningTypeEnum.GRID || projectType == ProjectTypeEnum.MULTISPECTRAL) {
                LAND_MAX_AREA = 200
                mWidth = 20 * 18.25
                mHeight = 20 * 18.25
            }
        }
        map.overlayManager.add(drawOverlay)
        // The overlay keeps a reference to the same cameraConfig, so later edits to it from the
        // settings dialog are seen by the overlay without reassignment.
        drawOverlay.config = cameraConfig

        // The search marker is added straight to the osmdroid MapView rather than through IMap's
        // overlay manager. It starts disabled and is enabled only when a search result arrives.
        positionMarker = Marker(map.view as MapView).also {
            it.icon = Res.getDrawable(R.mipmap.ic_position_marker)
        }
        (map.view as MapView).overlayManager.add(positionMarker)
        positionMarker.isEnabled = false
        // Returning false leaves the marker tap unconsumed.
        positionMarker.setOnMarkerClickListener(object : Marker.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker, mapView: MapView): Boolean {
                return false
            }
        })

        // The map view is attached to the layout only after all overlays exist.
        requireView().findViewById<FrameLayout>(R.id.fl_map).addView(map.view)

        if (planningType == PlanningTypeEnum.INSPECT) {
            requireView().findViewById<ImageButton>(R.id.btn_settings).visibility = View.GONE
        }

        // Summary fields start at zero and N/A until the drawing overlay reports its first size
        // change.
        requireView().findViewById<NumberNamedView>(R.id.tv_area_size).setValue(0)
        requireView().findViewById<TextNamedView>(R.id.tv_time).setText("N/A")
        requireView().findViewById<NumberNamedView>(R.id.tv_photo_size).setValue(0)
        // Registration here pairs with the unregister in onDestroy. It is what lets
        // onGetKMLFilePathEvent receive the file chosen through the import picker.
        Bus.register(this)
        locationOverlay.enableLocation()
        // Centering waits 500 ms after location is enabled. If the overlay still has no fix then,
        // locationToMe does nothing.
        handler.postDelayed(object : Runnable {
            override fun run() {
                locationToMe()
            }
        }, 500)

        // The create-area prompt is only shown for GRID and NORMAL plans. clear-all shows it again
        // for the same two types.
        if (planningType == PlanningTypeEnum.GRID || planningType == PlanningTypeEnum.NORMAL) {
            requireView().findViewById<RelativeLayout>(R.id.rl_create_mapping_area).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rl_create_mapping_area).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The tapped prompt's own bounds in its parent become the rectangle handed to
                    // the overlay as the first polygon's extent. A null view yields a zero
                    // rectangle.
                    val l = v?.left ?: 0
                    val t = v?.top ?: 0
                    val r = v?.right ?: 0
                    val b = v?.bottom ?: 0
                    val rect = Rect(l, t, r, b)

                    v?.visibility = View.GONE

                    // mProjection is asserted non-null, so tapping before the overlay has a
                    // projection throws.
                    drawOverlay.initPolygons(rect, drawOverlay.mProjection!!)
                }
            })
        }
    }

    /**
     * Debounce for map scrolling. Each scroll removes the pending callback and posts it again 200
     * ms later, so the no-fly lookup runs once, 200 ms after the last scroll event.
     */
    private var scrollFinishedCallback = Runnable { updateNoFlyArea(map) }

    override fun initListener() {
        map.addMapListener(object : IMapListener {
            override fun onScroll(event: MapScrollEvent): Boolean {
                handler.removeCallbacks(scrollFinishedCallback)
                handler.postDelayed(scrollFinishedCallback, 200)
                return false
            }

            override fun onZoom(event: MapZoomEvent): Boolean {
                return false
            }

        })
        requireView().findViewById<ImageButton>(R.id.btn_back)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        pop()
                    }
                })

        requireView().findViewById<TextView>(R.id.btn_search)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val fragementSearch = AddressSearchFragment()
                        fragementSearch.setListener(object : AddressSearchFragment.OnGetSearchResult {
                            override fun onGetResult(position: LatLng) {
                                map.camera.zoomTo(16.0)
                                map.camera.setCenter(position.latitude, position.longitude)
                                // Each search reuses one marker by moving it. The first result
                                // enables it, and later results only move it.
                                positionMarker.position = GeoPoint(position.latitude, position.longitude)
                                if (!positionMarker.isEnabled) {
                                    positionMarker.isEnabled = true
                                }
                                map.invalidate()
                            }
                        })
                        start(fragementSearch)
                    }
                })


        drawOverlay.setListener(object : AreaPlaningOverlay.Listener {
            override fun onSizeChanged(size: Double) {
                if (isAdded) {
                    // INSPECT plans show a route length instead of an area. Time is length/10 and
                    // photo count is length/30, both with integer division: a length of 1234.5
                    // gives 1234/10 = 123 seconds and 1234/30 = 41 photos.
                    if (planningType == PlanningTypeEnum.INSPECT) {
                        var length = drawOverlay.getLength()
                        requireView().findViewById<NumberNamedView>(R.id.tv_area_size).setName(LengthUnits.getDefault().symbol)
                        requireView().findViewById<NumberNamedView>(R.id.tv_area_size).setValue(LengthUnits.getDefault().convertFromStandard(length))
                        var time = length.toInt() / 10
                        var count = length.toInt() / 30
                        requireView().findViewById<TextNamedView>(R.id.tv_time).setText(UnixTime.secondToTime(time))
                        requireView().findViewById<NumberNamedView>(R.id.tv_photo_size).setValue(count)
                    } else {
                        requireView().findViewById<NumberNamedView>(R.id.tv_area_size).setName(AreaUnits.getDefault().symbol)
                        requireView().findViewById<NumberNamedView>(R.id.tv_area_size).setValue(AreaUnits.getDefault().convertFromStandard(size))
                        // With more than one block, the photo field is relabelled to show the
                        // block count and the time field is hidden. With one block, the photo
                        // label and the time field are restored.
                        if (drawOverlay.getBlocks().size > 1) {
                            requireView().findViewById<NumberNamedView>(R.id.tv_photo_size).setName(getString(R.string.planing_project_land_count_title))
                            requireView().findViewById<NumberNamedView>(R.id.tv_photo_size).setValue(drawOverlay.getBlocks().size)
                            requireView().findViewById<TextNamedView>(R.id.tv_time).visibility = View.GONE
                        } else {
                            requireView().findViewById<NumberNamedView>(R.id.tv_photo_size).setName(getString(R.string.planing_project_photo_count_title))
                            requireView().findViewById<TextNamedView>(R.id.tv_time).visibility = View.VISIBLE
                            if (size == 0.0) {
                                requireView().findViewById<NumberNamedView>(R.id.tv_photo_size).setValue(0)
                                requireView().findViewById<TextNamedView>(R.id.tv_time).setText(UnixTime.secondToTime(0))
                            } else {
                                var points = drawOverlay.mRefPoints
                                if (points != null && points.isNotEmpty()) {
                                    // Photo count comes from the reference route length built with
                                    // the side step, divided by the forward step. For example, a
                                    // length of 900 with vtStep 30 gives 30 photos, and the time
                                    // shown is 900/10 = 90 seconds. If mRefPoints is null or
                                    // empty, the previous values stay on screen.
                                    var length = RouteUtil.getLength(points, cameraConfig.horiStep)
                                    var count = (length / cameraConfig.vtStep).toInt()
                                    requireView().findViewById<NumberNamedView>(R.id.tv_photo_size).setValue(count)
                                    requireView().findViewById<TextNamedView>(R.id.tv_time).setText(UnixTime.secondToTime((length / 10).toInt()))
                                }
                            }

                        }
                    }
                }

            }

            // Hides the prompt whenever the overlay reports its polygons were created, including
            // when they were created by the prompt's own click.
            override fun onPolyGonsInit() {
                requireView().findViewById<RelativeLayout>(R.id.rl_create_mapping_area).visibility = View.GONE
            }

        })

        requireView().findViewById<ImageButton>(R.id.btn_locate_me).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                reset()
                locationToMe()
            }
        })

        requireView().findViewById<Button>(R.id.btn_import).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The picker's result is not handled here. The chosen path reaches
                // onGetKMLFilePathEvent through the bus, tagged with KML_REQUEST_CODE, and the
                // regex lets only names ending in .kml or .shp through.
                MaterialFilePicker()
                        .withActivity(activity)
                        .withRequestCode(KMLFilePathEvent.KML_REQUEST_CODE)
                        .withFilter(Pattern.compile(".*\\.((kml)|(shp))\$")) // Filtering files and directories by file name using regexp
                        .start()
            }
        })

        requireView().findViewById<Button>(R.id.btn_undo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                drawOverlay.undo()
            }
        })


        requireView().findViewById<Button>(R.id.btn_clearall).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                drawOverlay.clear()
                if (planningType == PlanningTypeEnum.GRID || planningType == PlanningTypeEnum.NORMAL) {
                    requireView().findViewById<RelativeLayout>(R.id.rl_create_mapping_area).visibility = View.VISIBLE
                }
            }
        })
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Nothing is asked or built unless isValidLand passes.
                if (!isValidLand()) return

                val builder = QMUIDialog.EditTextDialogBuilder(activity)
                builder.setTitle(getString(R.string.planing_project_saving_msg))
                        .setInputType(InputType.TYPE_CLASS_TEXT)
                        .addAction(Res.getString(R.string.base_button_cancel), object : QMUIDialogAction.ActionListener {
                            override fun onClick(dialog: QMUIDialog, index: Int) {
                                dialog.dismiss()
                            }
                        })
                        .addAction(Res.getString(R.string.base_button_ok), object : QMUIDialogAction.ActionListener {
                            override fun onClick(dialog: QMUIDialog, index: Int) {
                                val editText = builder.editText

                                val text = editText.text

                                // A blank name shows an error and returns before dismiss, so the
                                // name dialog stays open for another try.
                                if (text == null || text.isEmpty() || text.isBlank()) {
                                    val text = getString(R.string.planning_project_saving_invalide_name)
                                    ToastUtils.showErrorToast(text)
                                    return
                                }

                                dialog.dismiss()
                                val dialogLoading = QMUITipDialog.Builder(context).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                        .setTipWord(getString(R.string.survey_common_saving))
                                        .create().also {
                                            it.setCancelable(false)
                                            it.show()
                                        }
                                // The contract gets a random guid and uses the current UnixTime
                                // both as its id and as update_at.
                                val contract = CsContract()
                                contract.name = text.toString()
                                contract.guid = UUID.randomUUID().toString()
                                contract.id = UnixTime.now()


                                contract.bound = drawOverlay.getProjectBound().map {
                                    CsPoint(
                                            it.latitude,
                                            it.longitude)
                                }
                                contract.update_at = UnixTime.now()

                                // The band width is rounded into the speed field only for BAND
                                // plans.
                                if (planningType == PlanningTypeEnum.BAND) {
                                    contract.speed = drawOverlay.mBandWidth.roundToInt()
                                }
                                // Project and planning types are stored by enum ordinal, so
                                // reordering either enum changes the meaning of contracts already
                                // saved.
                                contract.project_type = projectType.ordinal
                                contract.planning_type = planningType.ordinal
                                contract.gsd = cameraConfig.targetResolution
                                contract.side_overlap = cameraConfig.horizontalOverlap
                                contract.frontal_overlap = cameraConfig.verticalOverlap
                                // Block ids are numbered from 1 in the order the overlay returns
                                // its blocks.
                                val blocks = drawOverlay.getBlocks()
                                var index = 1

                                contract.block_count = blocks.size
                                val landBlocks = ArrayList<CsBlock>()
                                val blockListToSaveLocal = ArrayList<BlockEntity>()
                                val landsToSaveLocal = ArrayList<LandDataEntity>()
                                blocks.forEach {
                                    val block = CsBlock()
                                    block.guid = UUID.randomUUID().toString()
                                    // With index 3 and user id 42 this gives something like
                                    // "42_a9c" + "e1f_003", where the two three-character pieces
                                    // are random UUID prefixes.
                                    block.id = buildLandId(getSeq(index++), true)
                                    block.points = ArrayList()
                                    block.points.addAll(it.map { CsPoint(it.latitude, it.longitude) })

                                    // The local BlockEntity serialises the block before the ring
                                    // is closed below. Its JSON therefore holds the drawn points
                                    // without the repeated first point that the upload gets.
                                    blockListToSaveLocal.add(BlockEntity(
                                            block.guid,
                                            contract.guid,
                                            block.id,
                                            block.id,
                                            0,
                                            JtsUtils.getAreaSizeM2(it),
                                            UnixTime.now(),
                                            null,
                                            JsonUtils.gson.toJson(block)
                                    ))

                                    // A local land record is only prepared when the database has
                                    // none for this guid. It is built from the contract and the
                                    // BlockEntity just added.
                                    if (PrivateDB.getDatabase().landDataDao().queryByGuid(block.guid) == null) {
                                        var land = EntityConvertUtils.createLand(contract, blockListToSaveLocal.last())
                                        landsToSaveLocal.add(LandDataEntity(
                                                block.guid,
                                                contract.guid,
                                                JsonUtils.gson.toJson(land)))
                                    }


                                    // Except for INSPECT routes, each uploaded block is closed by
                                    // repeating its first point at the end.
                                    if (planningType != PlanningTypeEnum.INSPECT) {
                                        block.points.add(block.points[0])
                                    }

                                    landBlocks.add(block)
                                }

                                object : CloudTask<Boolean>() {
                                    override fun run(): Boolean {
                                        LogUtils.d(JsonUtils.gson.toJson(contract))
                                        var s = System.currentTimeMillis()
                                        // The contract is sent before any block, and its guid is
                                        // passed with every batch. An HTTP error status is raised
                                        // as an exception, so it reaches onError.
                                        val contractResponse = MobileAPI.getCloudService().saveContract(user.accessToken, JsonUtils.gson.toJson(contract)).execute()
                                        // A failed contract upload throws here, before any block
                                        // is sent.
                                        if (!contractResponse.isSuccessful) throw IllegalStateException("HTTP ${contractResponse.code()}")
                                        var e = System.currentTimeMillis()
                                        LogUtils.d("save c:${(e - s)}")

                                        // upload the blocks in batches sized by the block count
                                        var step = 1
                                        // Step is 1 for up to 5 blocks, 3 for 6 to 10, 5 for 11 to
                                        // 30 and 10 above 30.
                                        if (landBlocks.size > 10 && landBlocks.size <= 30) {
                                            step = 5
                                        } else if (landBlocks.size <= 10 && landBlocks.size > 5) {
                                            step = 3
                                        } else if (landBlocks.size > 30) {
                                            step = 10
                                        }
                                        var i = 0
                                        while (i < landBlocks.size) {
                                            val start = i
                                            i += step
                                            // The last batch takes the remainder. With 12 blocks
                                            // and step 5, the batches are [0,5), [5,10) and then,
                                            // since i = 15 > 12, [10,12) with 12 % 5 = 2. With 15
                                            // blocks, i reaches exactly 15, which is not greater
                                            // than the size, so the last batch is a full 5.
                                            val count = if (i > landBlocks.size) landBlocks.size % step else step

                                            // Each batch is sent with the contract guid. A failed
                                            // status stops the loop, and the remaining batches are
                                            // not sent.
                                            val blocksResponse = MobileAPI.getCloudService().appendLandsOld(user.accessToken, JsonUtils.gson.toJson(landBlocks.subList(start, start + count)), contract.guid).execute()
                                            if (!blocksResponse.isSuccessful) throw IllegalStateException("HTTP ${blocksResponse.code()}")
                                        }
                                        return true
                                    }

                                    /**
                                     * The caller's listener is notified only here, after the
                                     * contract and every batch succeeded.
                                     */
                                    override fun onSuccess(result: Boolean) {
                                        dialogLoading.dismiss()
                                        listener?.update()
                                        pop()
                                    }

                                    /**
                                     * Any thrown error, whether from the contract or from a later
                                     * batch, shows its message. The whole contract, all block
                                     * entities and the prepared land records are then inserted
                                     * locally on the disk executor, and the screen closes either
                                     * way.
                                     */
                                    override fun onError(error: Throwable) {
                                        dialogLoading.dismiss()
                                        ToastUtils.showErrorToast(error.message ?: "")

                                        AppExecutors.DISK_IO.execute(object : Runnable {
                                            override fun run() {
                                                PrivateDB.getDatabase().contractDao().insert(EntityConvertUtils.createContract(contract))
                                                PrivateDB.getDatabase().blockDao().insertBlocks(blockListToSaveLocal)
                                                PrivateDB.getDatabase().landDataDao().insertLands(landsToSaveLocal)
                                            }
                                        })
                                        pop()
                                    }

                                }.start()
                            }
                        }).create().show()
            }
        })

        // The dialog is given the same cameraConfig and drawOverlay instances, so its changes act
        // directly on what this screen draws and saves.
        requireView().findViewById<ImageButton>(R.id.btn_settings).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PlanningSettingsBottomDialog().apply {
                    config = cameraConfig
                    overlay = drawOverlay
                    planingType = this@PlaningFragment.planningType
                    mProjectType = this@PlaningFragment.projectType
                    this.dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            // After the dialog closes, a land unit over the overlay's limit brings
                            // up a warning. The drawing itself is left unchanged.
                            if (drawOverlay.checkLandUnitArea()) {
                                Dialogs.warningOK(R.string.planing_project_exceed_max_area).show(this@PlaningFragment.fragmentManager)
                                return
                            }
                        }

                    })
                }.also { settingsDialog ->
                    this@PlaningFragment.fragmentManager?.let { settingsDialog.show(it) }
                }
            }
        })
    }

    /**
     * Builds the user id, an underscore and three random UUID characters, followed by seq when
     * addSeq is true, or by three more random UUID characters when it is false.
     */
    internal fun buildLandId(seq: String, addSeq: Boolean): String {
        return if (addSeq)
            (AccountManager.getInstance().user.id.toString() + "_" + UUID.randomUUID().toString().subSequence(0, 3)) + seq
        else
            (AccountManager.getInstance().user.id.toString() + "_" + UUID.randomUUID().toString().subSequence(0, 3)) + UUID.randomUUID().toString().subSequence(0, 3)
    }

    /**
     * Zero-pads the number to three digits behind a random UUID prefix, whose length is 3, 2 or 1
     * so that shorter numbers get longer prefixes: 7 gives "abc_007", 42 gives "ab_042", 120 gives
     * "a_120". Negative numbers fall into the last branch.
     */
    internal fun getSeq(number: Int): String {
        var prefix = UUID.randomUUID().toString().subSequence(0, 1).toString()
        var prefix2 = UUID.randomUUID().toString().subSequence(0, 2).toString()
        var prefix3 = UUID.randomUUID().toString().subSequence(0, 3).toString()
        return if (number in 0..9) {
            "${prefix3}_00${number}"
        } else if (number in 10..99) {
            "${prefix2}_0${number}"
        } else {
            "${prefix}_${number}"
        }
    }


    private fun locationToMe() {
        // The lookup key matches the name used when the overlay was registered in initView. The
        // cast fails if no overlay is registered under that name.
        var ilocation = map.overlayManager.getOverlay<ILocationOverlay>(ILocationOverlay::class.java.simpleName) as ILocationOverlay
        var location = ilocation.getLocation() ?: return
        // This reads whatever location the overlay holds at this moment and zooms to 18; with no
        // location yet, nothing happens.
        map.camera.zoomTo(18.0)
        map.camera.setCenter(LatLng(location.latitude, location.longitude))
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own error. They are
     * shape validity, then the no-fly area (only when the lib_check_nofly resource is true), then
     * the project size limit from AreaPlaningOverlay.PROJECT_MAX_AREA.
     */
    internal fun isValidLand(): Boolean {
        if (!drawOverlay.checkValid()) {
            ToastUtils.showErrorToast(getString(R.string.planing_project_invalid_alert))
            return false
        }

        if (Res.getResources().getBoolean(R.bool.lib_check_nofly)) {
            if (drawOverlay.checkInNoFlyArea()) {
                ToastUtils.showErrorToast(getString(R.string.route_create_error_in_the_nofly_area))
                return false
            }
        }


        if (drawOverlay.checkAreaLargeThan(AreaPlaningOverlay.PROJECT_MAX_AREA)) {
            ToastUtils.showErrorToast(getString(R.string.planning_project_exceed_area_alert))
            return false
        }

        return true
    }

    private fun getMap(): IMap {
        return map
    }

    /**
     * Clears the selected state of the locate button before the map is re-centred.
     */
    private fun reset() {
        requireView().findViewById<ImageButton>(R.id.btn_locate_me).isSelected = false
    }

    /**
     * Location updates follow visibility: they are enabled here and in initView, and disabled in
     * onPause and onDestroy.
     */
    override fun onResume() {
        super.onResume()
        locationOverlay.enableLocation()
    }

    override fun onPause() {
        super.onPause()
        locationOverlay.disableLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
        locationOverlay.disableLocation()
    }

    /**
     * Receives the picked import path on the main thread. The file is read in a SimpleTask, and
     * the result callbacks touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetKMLFilePathEvent(event: KMLFilePathEvent) {
        LogUtils.d("KMLFilePathEvent")
        var path = event.path ?: return
        object : SimpleTask<List<LatLng>>() {
            override fun run(): List<LatLng> {
                // The format is chosen by the path's ending alone. Any other ending gives an empty
                // list, which is reported the same way as a file without a polygon.
                if (path.endsWith("kml"))
                    return KMLUtils.readKML(path)
                if (path.endsWith("shp"))
                    return GDALUtils.readShp(path)
                return Collections.emptyList()
            }

            override fun onSuccess(result: List<LatLng>) {
                if (result.isEmpty()) {
                    ToastUtils.showErrorToast("导入文件没有多边形区域")
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rl_create_mapping_area).visibility = View.GONE
                    // The last point of the read list is dropped. For a ring whose last point
                    // repeats its first, this leaves each vertex once: five read points become
                    // four boundary points. A one-point result becomes an empty boundary.
                    drawOverlay.setBoundPoints(result.subList(0, result.lastIndex))
                    map.invalidate()
                }
            }

            /**
             * A thrown error shows its own message, with the fixed text used only when the message
             * is null.
             */
            override fun onError(error: Throwable) {
                ToastUtils.showErrorToast(error.message ?: "解析文件错误, 请检查导入文件是否正确")
            }
        }.start()
    }

    /**
     * Runs on the READ_IO executor, so it can be called from the scroll debounce without blocking
     * the map.
     */
    private fun updateNoFlyArea(mMap: IMap?) {
        if (mMap == null) {
            return
        }
        AppExecutors.READ_IO.execute(object : Runnable {
            override fun run() {
                try {
                    val boundingBox = ((mMap.view as MapView).boundingBox)
                    // The query is centred on the map's current bounding box centre, passes
                    // 50000.0 and the signed-in user's guid, and covers only what is visible when
                    // the 200 ms debounce fires.
                    val list = NoFly.getManager().findAreas(
                            boundingBox.center.latitude,
                            boundingBox.center.longitude,
                            50000.0, AccountManager.getInstance().user.guid)
                    // If no no-fly overlay is registered under this name, the result is dropped.
                    // Any exception in the lookup is printed and otherwise ignored.
                    val overlay = mMap.overlayManager.getOverlay(INoFlyAreaOverlay::class.java.simpleName)
                            as? INoFlyAreaOverlay ?: return
                    overlay.setNoFlyAreas(list)
                    LogUtils.d("update nofly overlay")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Back always pops this fragment and reports the press as handled. Any unsaved drawing is
     * discarded without a prompt.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    /**
     * Implemented by whoever opens this screen, so it can refresh after a successful save.
     */
    interface OnUpdate {
        fun update()
    }
}
