/*
 * Shows one survey task's high-definition land tiles on a map, lets the user draw line or area
 * shapes, and sends the saved shapes to a server export job. A background ExportWorker is queued
 * under the task's uuid to fetch the result. initView builds the map and overlays and starts
 * watching that unique work, initData loads the task detail to place tiles and zoom to the land,
 * and initListener wires every button. Saved shapes pile up as WKT in wktList until export2 sends
 * them; the work observer clears them once an export it saw running succeeds. Sharing, the 3D
 * lookup and NDVI loading are CloudTask or SimpleTask objects: run makes blocking requests, and
 * its result or thrown error arrives in onSuccess or onError.
 */
package com.ralranix.geomatics.data.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vividsolutions.jts.io.WKTReader
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.overlay.OsmTileOverlay
import com.ralranix.geomatics.cloud.GeoService
import com.ralranix.geomatics.cloud.ImageService
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.exception.CloudApiException
import com.ralranix.geomatics.cloud.exception.RequestException
import com.ralranix.geomatics.cloud.model.cloud.ApiResult
import com.ralranix.geomatics.cloud.model.geo.GeoApiResult
import com.ralranix.geomatics.cloud.model.image.ExportData
import com.ralranix.geomatics.cloud.model.image.ExportTaskResult
import com.ralranix.geomatics.cloud.model.image.GetMap3D
import com.ralranix.geomatics.cloud.model.image.QueryMap3DResult
import com.ralranix.geomatics.cloud.model.share.ShareData
import com.ralranix.geomatics.cloud.model.share.ShareResult
import com.ralranix.geomatics.cloud.model.share.TaskDetail
import com.ralranix.geomatics.data.map.GeometryType
import com.ralranix.geomatics.data.map.PolygonOverlay
import com.ralranix.geomatics.data.ui.dialog.ExportFileListBottomDialogFragment
import com.ralranix.geomatics.data.ui.dialog.Map2DMoreDialog
import com.ralranix.geomatics.data.ui.dialog.No3DMapDialog
import com.ralranix.geomatics.data.utils.CloudTask
import com.ralranix.geomatics.data.utils.ExportWorker
import com.ralranix.geomatics.geosurvey.shell.wxapi.WXUtils
import com.ralranix.geomatics.map.MapFactory
import com.ralranix.geomatics.map.bean.NDVITile
import com.ralranix.geomatics.map.overlay.NDVIOverlay
import com.ralranix.geomatics.map.tile.PrivateLandHDTileSource
import com.ralranix.geomatics.map.tile.PrivateLandNDVITileSource
import com.ralranix.geomatics.map.utils.NDVIUtils
import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.SecuritySHA1Utils
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.JsonUtils
import com.ralranix.geomatics.utils.LogUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.UnixTime
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.dorravia.support.geo.LatLng

import java.io.File
import java.util.Locale
import java.util.UUID

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.views.MapView

import retrofit2.Response

import timber.log.Timber

/**
 * Map screen for one TaskEntity. The caller must assign taskEntity before the view is created,
 * because initView, initListener and initData all read it.
 */
class DataExportFragmentV2 : BaseFragment() {

    /**
     * Reading this before the caller assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var taskEntity: TaskEntity
    lateinit var map: IMap
    /**
     * Created and registered in initView, then passed to shareTiles and WXUtils to send share
     * messages.
     */
    lateinit var api: IWXAPI

    /**
     * The shape currently being drawn, or null when no measure mode is active. Saving moves it
     * into savedShapeOverlays and resets this to null.
     */
    private var polygonOverlay: PolygonOverlay? = null
    /**
     * WKT of each saved shape, in save order. export2 sends it as the export features, and the
     * work observer clears it after a successful export seen while running.
     */
    private val wktList = ArrayList<String>()
    /**
     * Overlays of saved shapes that stay on the map. They are removed together with wktList after
     * a successful export.
     */
    private val savedShapeOverlays = ArrayList<PolygonOverlay>()
    /**
     * The .png files found by checkExportDir. The order matters because showExportFileListDialog
     * maps a sheet position straight to an index here.
     */
    private val exportFileList = ArrayList<File>()
    /**
     * Set only while the observer sees RUNNING work. This lets the SUCCEEDED branch tell an export
     * it watched apart from an already finished work info delivered when observation starts, so
     * old results don't clear new shapes.
     */
    private var onExport = false
    /**
     * Added hidden in initView and shown only by getNdviTask.
     */
    private var ndviOverlay: NDVIOverlay? = null

    /**
     * Cache of NDVI tiles. getNdviTask fills it once and reuses it on later calls.
     */
    var tileList = mutableListOf<NDVITile>()
    /**
     * The land extent points, set in loadDetailData when the extent parses to at least one point.
     * getNdviTask needs it.
     */
    var landBound: List<LatLng>? = null
    /**
     * Cached after the first successful 3D lookup, so later taps switch to 3D without another
     * request.
     */
    private var map3dUrl: String? = null


    /**
     * Mode codes 0, 1 and 2 passed to setMeatureMode: no measuring, line length, polygon area.
     */
    private var MEADURE_MODE_NO: Int = 0
    private val MEADURE_MODE_LENGTH: Int = 1
    private val MEADURE_MODE_AREA: Int = 2

    /**
     * The map must be created before its view is added to fl_map. The NDVI overlay is registered
     * hidden so getNdviTask only has to set its tiles and visibility.
     */
    override fun initView(savedInstanceState: Bundle?) {
        map = MapFactory.createMap(context!!)
        requireView().findViewById<TextView>(R.id.land_name_tv).text = taskEntity.name
        requireView().findViewById<FrameLayout>(R.id.fl_map).addView(map.view)
        // The same app id is used to create the API object and to register it.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false)
        api.registerApp("YOUR_WECHAT_APP_ID")
        // Observes with this fragment as the lifecycle owner, so progress updates stop when the
        // fragment is destroyed.
        addObserver()
        checkExportDir()
        // Only tasks of type 99 get the share and transfer buttons.
        if (taskEntity.type == 99) {
            requireView().findViewById<Button>(R.id.btn_share).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_transfer).visibility = View.VISIBLE
        }
        ndviOverlay = NDVIOverlay(map).apply {
            map.overlayManager.add(this)
            isVisible = false
        }
        LogUtils.d("cameraType:${taskEntity.cameraType}")
        // cameraType 2 is the same check used for the export dialog's isNvdi flag and for
        // restoring the switch after measuring.
        if (taskEntity.cameraType == 2) {
            requireView().findViewById<Switch>(R.id.sw_ndvi).visibility = View.VISIBLE
        }
    }

    override fun initData() {
        loadDetailData(taskEntity)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_task_data_preview
    }

    /**
     * Loads the task detail for the current user. Status 0 returns the data. Any other status
     * throws RequestException, which goes to onError. A null body returns null, which shows the
     * load-error toast.
     */
    private fun loadDetailData(task: TaskEntity) {
        object : CloudTask<TaskDetail?>() {

            override fun run(): TaskDetail? {
                val resBody = GeoService.getApi().getTaskDetail(task.uuid, AccountManager.getInstance().user.guid).execute().body()
                resBody?.run {
                    if (status == 0) {
                        return data
                    } else {
                        throw RequestException(status, getString(R.string.data_manager_export_get_task_detail_failed))
                    }
                }
                return null
            }

            override fun onSuccess(result: TaskDetail?) {
                if (result == null) {
                    ToastUtils.showToast(Res.getString(R.string.common_load_data_msg_error))
                } else {
                    LogUtils.d(result.toString())
                    // The detail's extent WKT becomes the land outline; an empty list means it was
                    // missing or unusable.
                    val points = getLandPoints(result.extent)
                    //添加区域瓦片覆盖
                    val privateLandHDTileSource = PrivateLandHDTileSource(result.taskUuid)
                    // The HD tile layer is keyed by the detail's taskUuid and registered under the
                    // id HD_LAND_TILES_OVERLAY, before and independent of whether the extent
                    // parsed.
                    OsmTileOverlay(
                        map, context!!,
                        MapTileProviderBasic(context, privateLandHDTileSource)
                    ).apply {
                        id = "HD_LAND_TILES_OVERLAY"
                        isVisible = true
                        map.overlayManager.addTileOverlay(this)
                    }
                    // Only a non-empty outline bounds the NDVI overlay, zooms the camera with 50
                    // padding and sets landBound; otherwise the camera is left where it was.
                    if (points.isNotEmpty()) {
                        ndviOverlay?.boundPoints = points
                        map.camera.zoomToBounds(points.toMutableList(), 50)
                        map.invalidate()
                        landBound = points
                    }
                }
            }

            override fun onError(error: Throwable) {
                ToastUtils.showErrorToast(error.message ?: Res.getString(R.string.common_load_data_msg_error))
            }
        }.start()
    }

    /**
     * Parses WKT with JTS and returns its coordinates as LatLng. JTS stores x as longitude and y
     * as latitude, so "POINT(116.3 39.9)" becomes LatLng(39.9, 116.3). A closed polygon ring
     * repeats its first vertex, so a square gives 5 points. Null input, an invalid geometry or a
     * parse error all yield an empty list.
     */
    private fun getLandPoints(wkt: String?): List<LatLng> {
        if (wkt == null) return emptyList()
        val points = ArrayList<LatLng>()
        try {
            val geometry = WKTReader().read(wkt)
            if (geometry.isValid) {
                geometry.coordinates?.takeIf { it.isNotEmpty() }?.forEach {
                    points.add(LatLng(it.y, it.x))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return points
    }

    /**
     * Wires every control on the screen. It reads taskEntity and api, so it must run after
     * initView.
     */
    override fun initListener() {

        requireView().findViewById<Button>(R.id.btn_share).setOnClickListener {
            // Type 9 is a share and 99 is a transfer. shareTiles uses the type to pick the dialog
            // text and the share count limit.
            shareTiles(api, 9, listOf(taskEntity))
        }

        requireView().findViewById<Button>(R.id.btn_transfer).setOnClickListener {
            shareTiles(api, 99, listOf(taskEntity))
        }

        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            // Closing pops this page from the MapDataFragment host.
            MapDataFragment.instance().pop()
        }

        requireView().findViewById<Button>(R.id.btn_files).setOnClickListener {
            showExportFileListDialog()
        }

        requireView().findViewById<Button>(R.id.btn_export).setOnClickListener {
            // isNvdi tells the dialog whether the task has NDVI data, and the chosen export type
            // is passed straight to export2.
            ExportFileListBottomDialogFragment().apply {

                isNvdi = taskEntity.cameraType == 2
                onSelectExportTypeListener = object : ExportFileListBottomDialogFragment.OnSelectExportTypeListener {

                    override fun onSelect(type: Int) {
                        this@DataExportFragmentV2.export2(type)
                    }
                }
            }.run {
                show(this@DataExportFragmentV2.activity!!.supportFragmentManager)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.btn_switch_3d).setOnClickListener {
            // The first tap runs the signed 3D lookup. Once map3dUrl is cached, taps switch
            // directly.
            if (map3dUrl == null) {
                queryMap3DUrl()
            } else {
                MapDataFragment.instance().switch3DMap(map3dUrl!!)
            }
        }


        // Checking starts length mode. Unchecking goes back to no mode, which throws away the
        // unsaved shape.
        requireView().findViewById<CheckBox>(R.id.radio_measure_length).setOnClickListener {
            if ((it as CheckBox).isChecked) {
                setMeatureMode(MEADURE_MODE_LENGTH)
            } else {
                setMeatureMode(MEADURE_MODE_NO)
            }
        }
        // Same as the length box, but for area mode; setMeatureMode unchecks the other box so only
        // one mode is on.
        requireView().findViewById<CheckBox>(R.id.radio_measure_area).setOnClickListener {
            if ((it as CheckBox).isChecked) {
                setMeatureMode(MEADURE_MODE_AREA)
            } else {
                setMeatureMode(MEADURE_MODE_NO)
            }
        }

        // Clears the current shape's points but leaves its overlay on the map so drawing can
        // continue.
        requireView().findViewById<RadioButton>(R.id.ibtnClose).setOnClickListener {
            polygonOverlay?.run {
                clear()
            }
        }
        // Removes the last point and redraws.
        requireView().findViewById<RadioButton>(R.id.ibtnUndo).setOnClickListener {
            polygonOverlay?.run {
                undo()
                map.invalidate()
            }
        }
        // Saving hides the toolbar and unchecks both boxes. Setting isChecked in code doesn't fire
        // their click listeners, so setMeatureMode is not run and the shape isn't discarded.
        requireView().findViewById<RadioButton>(R.id.ibtnSave).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cl_tool_bar).visibility = View.GONE
            if (taskEntity.cameraType == 2) {
                requireView().findViewById<Switch>(R.id.sw_ndvi).visibility = View.VISIBLE
            }
            requireView().findViewById<CheckBox>(R.id.radio_measure_area).isChecked = false
            requireView().findViewById<CheckBox>(R.id.radio_measure_length).isChecked = false
            // The shape is frozen, its WKT queued for export and its overlay kept on the map.
            // polygonOverlay is then reset so a later mode change can't clear or remove a saved
            // shape.
            polygonOverlay?.run {
                this.isEditable = false
                map.invalidate()
                // A shape with no WKT is still kept on the map but is not exported.
                getWKT()?.let {
                    wktList.add(it)
                }
                savedShapeOverlays.add(this)
                setPolygonBtnStatus(0)
            }
            polygonOverlay = null
        }

        // While NDVI tiles are shown, the measure tools are hidden. Turning the switch off removes
        // the NDVI tiles and hides the colour legend.
        requireView().findViewById<Switch>(R.id.sw_ndvi).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                addNDVIOverlay()
                requireView().findViewById<LinearLayout>(R.id.radio_measure_layout).visibility = View.GONE
            } else {
                removeNDVIOverlay()
                requireView().findViewById<LinearLayout>(R.id.radio_measure_layout).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.fl_rgb_table).visibility = View.GONE
                map.invalidate()
            }
            map.invalidate()
        }

        // The more menu currently only offers help, which opens HelpWebActivity on the HD map help
        // page.
        requireView().findViewById<ImageView>(R.id.btn_more).setOnClickListener {
            Map2DMoreDialog().apply {
                map2DMoreListener = object : Map2DMoreDialog.Map2DMoreListener {
                    override fun onHelp() {
                        val intent = Intent(activity, HelpWebActivity::class.java);
                        intent.putExtra(HelpWebActivity.OPEN_URL, HelpWebActivity.getMapHDUrl());
                        startActivity(intent)
                    }
                }
            }.show(activity!!.supportFragmentManager)
        }
    }


    /**
     * Keeps length and area mode exclusive by unchecking the other box before setMode. Mode 0
     * hides the toolbar, restores the NDVI switch for cameraType 2 tasks, and removes the unsaved
     * shape from the map.
     */
    private fun setMeatureMode(meadureMode: Int) {
        if (meadureMode == MEADURE_MODE_AREA) {
            requireView().findViewById<CheckBox>(R.id.radio_measure_length).isChecked = false
            setMode(meadureMode)
        } else if (meadureMode == MEADURE_MODE_LENGTH) {
            requireView().findViewById<CheckBox>(R.id.radio_measure_area).isChecked = false
            setMode(meadureMode)
        } else if (meadureMode == MEADURE_MODE_NO) {
            requireView().findViewById<CheckBox>(R.id.radio_measure_area).isChecked = false
            requireView().findViewById<CheckBox>(R.id.radio_measure_length).isChecked = false
            if (taskEntity.cameraType == 2)
                requireView().findViewById<Switch>(R.id.sw_ndvi).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_tool_bar).visibility = View.GONE
            polygonOverlay?.run {
                clear()
                map.overlayManager.remove(this)
            }
            polygonOverlay = null
        }
    }

    /**
     * Starting a mode shows the toolbar and hides the NDVI switch. Any unsaved shape is cleared
     * and removed first. The new overlay draws a LINE in mode 1 or a POLYGON in mode 2, and its
     * point callback keeps undo and clear in step with the point count.
     */
    private fun setMode(meadureMode: Int) {
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_bar).visibility = View.VISIBLE
        requireView().findViewById<Switch>(R.id.sw_ndvi).visibility = View.GONE
        polygonOverlay?.run {
            clear()
            map.overlayManager.remove(this)
        }
        polygonOverlay = null
        polygonOverlay = PolygonOverlay(map).apply {
            if (meadureMode == MEADURE_MODE_LENGTH) {
                type = GeometryType.LINE
            } else if (meadureMode == MEADURE_MODE_AREA) {
                type = GeometryType.POLYGON
            }
            map.overlayManager.add(this)
            map.invalidate()
            pointChangedlistener = object : PolygonOverlay.OnPointChanged {
                override fun onPointChanged(size: Int) {
                    setPolygonBtnStatus(size)
                }
            }
        }
    }

    /**
     * Undo and clear are checked and clickable only while the shape has points. For example, 3
     * points enables both, and the 0 passed after a save disables both.
     */
    private fun setPolygonBtnStatus(size: Int) {
        requireView().findViewById<RadioButton>(R.id.ibtnUndo).isChecked = size > 0
        requireView().findViewById<RadioButton>(R.id.ibtnClose).isChecked = size > 0

        requireView().findViewById<RadioButton>(R.id.ibtnUndo).isClickable = size > 0
        requireView().findViewById<RadioButton>(R.id.ibtnClose).isClickable = size > 0
    }

    /**
     * Shows the colour legend and adds the NDVI tile layer for the task uuid. The layer id must
     * match the one removeNDVIOverlay looks up.
     */
    private fun addNDVIOverlay() {
        requireView().findViewById<FrameLayout>(R.id.fl_rgb_table).visibility = View.VISIBLE
        val privateLandHDTileSource = PrivateLandNDVITileSource(taskEntity.uuid)
        OsmTileOverlay(
            map, getContext()!!,
            MapTileProviderBasic(getContext(), privateLandHDTileSource)
        ).apply {
            id = "HD_LAND_NDVI_TILES_OVERLAY"
            isVisible = true
            map.overlayManager.addTileOverlay(this)
        }

    }


    /**
     * Finds the NDVI tile layer by the id addNDVIOverlay gave it. If no such layer exists, only
     * the legend is hidden.
     */
    private fun removeNDVIOverlay() {
        requireView().findViewById<FrameLayout>(R.id.fl_rgb_table).visibility = View.GONE
        map.overlayManager.getTileOverlay("HD_LAND_NDVI_TILES_OVERLAY")?.let {
            map.overlayManager.removeTileOverlay(it)
        }
    }

    /**
     * Does nothing for cameraType 1. Otherwise it shows NDVI tiles on ndviOverlay and zooms to
     * NDVIUtils' level. Tiles are computed from landBound on first use behind a loading dialog,
     * and the cache is reused after that.
     */
    private fun getNdviTask() {
        if (taskEntity.cameraType == 1)
            return
        if (tileList == null || tileList.isEmpty()) {
            val loadingDialog = QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(Res.getString(R.string.map_hd_loading_ndvi_data))
                .create()
            loadingDialog.show()
            object : SimpleTask<List<NDVITile>?>() {

                override fun run(): List<NDVITile>? {
                    landBound?.let {
                        // Without landBound there is nothing to compute, so run returns null.
                        return NDVIUtils.getNDVITiles(it, map.view as MapView, taskEntity.uuid)
                    }
                    return null
                }

                override fun onSuccess(result: List<NDVITile>?) {
                    loadingDialog.hide()
                    tileList.clear()
                    tileList.addAll(result!!)
                    ndviOverlay?.isVisible = true
                    ndviOverlay?.setNDVITiles(result!!)
                    requireView().findViewById<FrameLayout>(R.id.fl_rgb_table).visibility = View.VISIBLE
                    map.camera.zoomTo(NDVIUtils.getZoomLevel().toDouble())
                    map.invalidate()
                }

                override fun onError(error: Throwable) {
                    super.onError(error)
                    loadingDialog.hide()
                    ToastUtils.showErrorToast(R.string.map_hd_loading_ndvi_data_failed)
                }
            }.start()
        } else {
            ndviOverlay?.isVisible = true
            ndviOverlay?.setNDVITiles(tileList)
            //显示RGB色板
            requireView().findViewById<FrameLayout>(R.id.fl_rgb_table).visibility = View.VISIBLE
            map.camera.zoomTo(NDVIUtils.getZoomLevel().toDouble())
            map.invalidate()
        }

    }

    /**
     * The per-task export folder: BASE_DIR, then export, then the task name. A task named Field A
     * maps to BASE_DIR/export/Field A.
     */
    private fun getExportDir(): String {
        return ExportWorker.BASE_DIR + File.separator + "export" + File.separator + taskEntity.name
    }

    /**
     * Collects the .png files in the export folder and updates the files button. With 2 .png files
     * and 1 .txt file, the list holds 2 and the button reads "2 " plus the data_exports text,
     * replacing the land name. If the folder has entries but no .png, the count becomes 0 and
     * visibility is left unchanged. A missing or empty folder shows the land name instead and
     * returns false.
     */
    private fun checkExportDir(): Boolean {
        val dir = File(getExportDir())
        if (dir.exists() && dir.isDirectory) {
            val files = dir.listFiles()
            if (!files.isNullOrEmpty()) {
                exportFileList.clear()
                files.forEach {
                    if (it.isFile && it.name.endsWith(".png")) {
                        exportFileList.add(it)
                    }
                }
                if (exportFileList.size > 0) {
                    requireView().findViewById<Button>(R.id.btn_files).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.land_name_tv).visibility = View.GONE
                }
                requireView().findViewById<Button>(R.id.btn_files).text = exportFileList.size.toString() + " " + getString(R.string.data_exports)
                return true
            }
        }
        requireView().findViewById<Button>(R.id.btn_files).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.land_name_tv).visibility = View.VISIBLE
        return false
    }

    /**
     * Posts the saved shapes to the export service and, on success, queues the worker that follows
     * the server task. A successful reply without a taskId throws, which shows the failure toast.
     * A non-2xx reply returns null, so the dialog closes without queuing work.
     */
    fun export2(type: Int) {
        val loadingDialog = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.surveydata_start_exporting))
            .create()
        loadingDialog.show()
        object : SimpleTask<String?>() {

            override fun run(): String? {
                val params: ExportData = ExportData().apply {
                    userGuid = AccountManager.getInstance().user.guid
                    taskGuid = taskEntity.uuid
                    exportType = type
                    title = taskEntity.name
                    features = wktList
                }
                // Two captions go with the export: the task address and the export time formatted
                // from now.
                val attributes = ArrayList<ExportData.AttributesBean>()
                attributes.add(ExportData.AttributesBean().apply {
                    index = 1;
                    title = getString(R.string.surveydata_location);
                    value = taskEntity.address
                })
                attributes.add(ExportData.AttributesBean().apply {
                    index = 1
                    title = getString(R.string.surveydata_exported_time)
                    value = TimeFormatter.formatTime(UnixTime.now())
                })
                params.attributes = attributes
                val gson = Gson()
                val json = gson.toJson(params)
                com.blankj.utilcode.util.LogUtils.d("json $json")
                // The NDVI type uses its own endpoint; every other type shares export. Both take
                // the same JSON body.
                val response: Response<GeoApiResult<ExportTaskResult>> =
                    (if (type == ExportData.EXPORT_TYPE_NDVI) {
                        ImageService.getApi().exportNdvi(
                            RequestBody.create(
                                "application/json; charset=utf-8".toMediaTypeOrNull(),
                                json
                            )
                        ).execute()
                    } else {
                        ImageService.getApi().export(
                            RequestBody.create(
                                "application/json; charset=utf-8".toMediaTypeOrNull(),
                                json
                            )
                        ).execute()
                    })
                return if (response.isSuccessful) {
                    response.body()?.data?.taskId ?: throw RuntimeException("taskId null")
                } else {
                    null
                }
            }

            override fun onSuccess(result: String?) {

                if (result != null) {
                    // The NDVI flag is passed to the worker so it can tell which kind of result it
                    // is handling.
                    addWorker(result, type == ExportData.EXPORT_TYPE_NDVI)
                }
                loadingDialog.dismiss()
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                loadingDialog.dismiss()
                ToastUtils.showErrorToast(getString(R.string.surverdata_export_failed) + error.message)
            }
        }.start()
    }

    /**
     * Watches the unique work named by the task uuid, so only the newest export for this task is
     * ever reported. RUNNING shows progress. SUCCEEDED scans the output file and refreshes the
     * file list. FAILED shows an error. Any other state, such as ENQUEUED or CANCELLED, hides the
     * progress bar.
     */
    private fun addObserver() {
        val workManager = WorkManager.getInstance(ToastUtils.getApp())
        workManager.getWorkInfosForUniqueWorkLiveData(taskEntity.uuid)
            .observe(this, Observer<List<WorkInfo>> { workInfos ->
                if (workInfos != null && workInfos.isNotEmpty()) {
                    val workInfo = workInfos[0]
                    if (workInfo.state == WorkInfo.State.RUNNING) {
                        // Progress is a float that is cut to an int, so 42.7 shows as 42.
                        val process = workInfo.progress.getFloat("EXPORT_PROGRESS", 0f)
                        setOnExport(true, process.toInt())
                    } else if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                        //转换成功
                        updateMedia(workInfo.outputData.getString("EXPORT_FILE_PATH"))
                        // Only an export watched while running clears the queued WKT, so an old
                        // success delivered when observation begins leaves newly drawn shapes
                        // alone.
                        if (onExport) {
                            ToastUtils.showToast(getString(R.string.surveydata_export_success));
                            wktList.clear()
                            // Only the saved measured shapes are removed. The HD tile overlay and
                            // the NDVI overlay stay on the map.
                            savedShapeOverlays.forEach { map.overlayManager.remove(it) }
                            savedShapeOverlays.clear()
                            map.invalidate()
                        }
                        // Rescans the folder so the files button counts the new file.
                        checkExportDir()
                        setOnExport(false, 0)
                    } else if (workInfo.state == WorkInfo.State.FAILED) { //失败
                        ToastUtils.showErrorToast(R.string.map_hd_export_file_exception)
                        setOnExport(false, 0)
                    } else {
                        setOnExport(false, 0)
                    }
                    LogUtils.d(workInfo.toString())
                }
            })
    }

    /**
     * Asks the media scanner to index the exported file so it shows up in galleries. A null path
     * or missing file is skipped, and exceptions are only printed.
     */
    private fun updateMedia(url: String?) {
        try {
            if (url != null) {
                val file = File(url)
                if (file.exists()) {
                    Res.app.sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(file)
                        )
                    ) // 发送广播通知更新文件信息
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Stores the flag the observer reads and toggles the progress panel against the measure tools.
     * For example, pro 42 shows the progress text followed by "42%".
     */
    private fun setOnExport(on: Boolean, pro: Int) {
        onExport = on
        if (on) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_exporting_progress).visibility = View.VISIBLE
            requireView().findViewById<SeekBar>(R.id.export_seek_bar).progress = pro
            requireView().findViewById<TextView>(R.id.export_progress_tv).text =
                Res.getString(R.string.map_hd_exporting_progress) + pro.toString() + "%"
            requireView().findViewById<LinearLayout>(R.id.radio_measure_layout).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_exporting_progress).visibility = View.GONE
            requireView().findViewById<SeekBar>(R.id.export_seek_bar).progress = 0
            requireView().findViewById<TextView>(R.id.export_progress_tv).text = Res.getString(R.string.map_hd_exporting_progress)
            requireView().findViewById<LinearLayout>(R.id.radio_measure_layout).visibility = View.VISIBLE
        }
    }

    /**
     * Queues ExportWorker with the task name, the server task id and the NDVI flag. It only runs
     * with a network connection and is tagged with the task uuid.
     */
    private fun addWorker(taskUid: String, exportNdvi: Boolean) {
        LogUtils.d("addWorker" + taskUid);
        //网络状态限制只能在连接到网络后运行
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val saveRequest = OneTimeWorkRequest.Builder(ExportWorker::class.java)
            .setInputData(
                Data.Builder()
                    .putString("EXPORT_TASK_NAME", taskEntity.name)//任务名称（方案包名称）
                    .putString("EXPORT_TASK_UUID", taskUid).putBoolean("EXPORT_NDVI", exportNdvi).build()
            )
            .addTag(taskEntity.uuid)
            .setConstraints(constraints)
            .build()
        // The unique name is the one addObserver watches. REPLACE cancels any unfinished export of
        // this task in favour of the new one.
        WorkManager.getInstance(ToastUtils.getApp()).enqueueUniqueWork(taskEntity.uuid, ExistingWorkPolicy.REPLACE, saveRequest)
    }

    /**
     * 显示导出文件列表
     */
    private fun showExportFileListDialog() {
        // Items are added in list order, so the tapped position indexes exportFileList directly
        // and opens that image in ImageViewFragment.
        if (exportFileList.size > 0) {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
            builder.setTitle(getString(R.string.fm_data_export_to) + getExportDir())
            exportFileList.forEachIndexed { index: Int, file: File ->
                builder.addItem(file.name)
            }
            builder.setOnSheetItemClickListener { dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String? ->
                dialog?.dismiss()
                val file = exportFileList[position]
                MapDataFragment.instance().start(ImageViewFragment().apply {
                    image = file
                })
            }.build()
                .show()
        } else {
            ToastUtils.showErrorToast("没有导出文件")
        }
    }

    /**
     * Creates a share in two requests. GeoService first turns the task list into a share uuid
     * (status 0). MobileAPI then turns that uuid into a share id (status 200). Non-success
     * statuses throw CloudApiException. A null body at either step returns null, which shows the
     * create-share-failed toast.
     */
    private fun shareTiles(api: IWXAPI, type: Int, tasks: List<TaskEntity>) {
        var loadingMessage: String = Res.getString(R.string.data_manager_share_hd_map)
        if (type == 99) {
            loadingMessage = getString(R.string.data_manager_transfer_hd_map)
        }
        val loadingDialog: QMUITipDialog = QMUITipDialog.Builder(activity)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(loadingMessage)
            .create()
        loadingDialog.show()
        object : CloudTask<String?>() {
            override fun run(): String? {
                val data = ShareData()
                val user: User = AccountManager.getInstance().user
                data.operatorName = (user.name)
                data.operatorUuid = (user.guid)
                data.type = type
                data.tasks = ArrayList()
                val list: MutableList<ShareData.TasksBean> = ArrayList()
                for (taskEntity in tasks) {
                    val taskBean = ShareData.TasksBean()
                    taskBean.uuid = taskEntity.uuid
                    taskBean.name = taskEntity.name
                    list.add(taskBean)
                }
                data.tasks.addAll(list)
                val param = RequestBody.create(
                    "application/json; charset=utf-8".toMediaTypeOrNull(),
                    Gson().toJson(data)
                )
                var resBody: ApiResult<ShareResult>? = GeoService.getApi().getShareGuid(param).execute().body()
                if (resBody != null) {
                    if (resBody.status == 0) {
                        val shareKey: List<String?> = listOf(resBody.data!!.uuid)
                        // count_limit is 100 for a share and 1 for a transfer, so a transfer can
                        // be claimed only once.
                        var typeID: String = "100"
                        if (type == 99) {
                            typeID = "1"
                        }
                        // keys is a JSON array holding the single share uuid, for example ["abc"].
                        val formBody: FormBody = FormBody.Builder()
                            .add("type", "3")
                            .add("count_limit", typeID)
                            .add("sub_title", loadingMessage)
                            .add("title", Res.getString(R.string.data_manager_hd_map_title))
                            .add("keys", JsonUtils.gson.toJson(shareKey))
                            .build()
                        val mResBody = MobileAPI.getCloudService()
                            .getShareUid(
                                AccountManager.getInstance().user.accessToken,
                                formBody
                            ).execute().body()
                        if (mResBody != null) {
                            if (mResBody.status == 200) {
                                return mResBody.data
                            } else {
                                throw CloudApiException(mResBody.status, mResBody.message ?: "")
                            }
                        }
                    } else {
                        throw CloudApiException(resBody.status, resBody.message)
                    }
                }
                return null
            }

            // With the WX app installed, the share goes out as a message. Otherwise a QR code
            // dialog shows the share id.
            override fun onSuccess(guid: String?) {
                loadingDialog.dismiss()
                guid?.run {
                    if (api.isWXAppInstalled) {
                        WXUtils.sendShareMsg(api, guid, type)
                    } else {
                        QRCodeDialog().apply {
                            shareGuid = guid
                            setTitle(loadingMessage)
                            show(this@DataExportFragmentV2.fragmentManager)
                        }
                    }
                } ?: ToastUtils.showToast(Res.getString(R.string.data_manager_create_share_failed))
            }

            // An error without a message only closes the dialog.
            override fun onError(error: Throwable) {
                super.onError(error)
                loadingDialog.dismiss()
                error.message?.run {
                    ToastUtils.showErrorToast(this)
                }
            }
        }.start()
    }

    /**
     * Asks the image service whether the task has 3D data and, if it does, for the 3D map URL.
     * Status 0 fills the result, another status throws RequestException, and a null body returns
     * null.
     */
    private fun queryMap3DUrl() {
        val dialog = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(com.ralranix.geomatics.survey.utils.Res.getString(R.string.base_dialog_loading))
            .create()
        dialog.show()
        object : CloudTask<QueryMap3DResult?>() {
            override fun run(): QueryMap3DResult? {
                val result = QueryMap3DResult()

                val timestamp: Long = System.currentTimeMillis()
                val noiseString = UUID.randomUUID().toString()
                val privateKey = GeoService.config.signatureKey
                // The request is signed with SHA-1 over timestamp, random noise and the geo
                // service's signature key, concatenated in that order, as the service checks it.
                val signature: String = SecuritySHA1Utils.shaEncode(
                    timestamp.toString() + noiseString + privateKey
                )

                val taskId: String = taskEntity.uuid
                val userId: String = AccountManager.getInstance().user.guid
                Timber.d("taskId=$taskId,userId=$userId");
                Timber.d("timestamp=$timestamp,noise=$noiseString,signature=$signature,uuid=${taskEntity.uuid}")
                val mapExistDataResData =
                    ImageService.getApi().getMapExistData(taskId, timestamp, noiseString, signature).execute().body()
                mapExistDataResData?.run {
                    if (status == 0) {
                        Timber.d("MapExistData=" + (mapExistDataResData?.data!!.toString()))
                        result.setMapExistData(mapExistDataResData?.data)
                        // The URL is requested only when the service reports EPT tiles or LAZ
                        // data.
                        if (mapExistDataResData?.data!!.hasEptTile == true || mapExistDataResData?.data!!.hasLaz== true) {

                            // The second request is signed again with a fresh timestamp but the
                            // same noise string.
                            val timestamp1: Long = System.currentTimeMillis()
                            val signature1: String = SecuritySHA1Utils.shaEncode(
                                timestamp1.toString() + noiseString + privateKey
                            )
                            val data = GetMap3D()
                            data.taskUuid = taskId
                            data.userUuid = userId
                            val mapDataResult = ImageService.getApi().getMap3DUrl(data, timestamp1, noiseString, signature1).execute().body()
                            result.setMap3DData(mapDataResult)
                            Timber.d("mapDataResult=" + mapDataResult)
                        }
                    } else {
                        throw RequestException(status, getString(R.string.data_manager_export_get_task_detail_failed))
                    }
                    return result
                }
                return null
            }

            // The 3D map opens only when the service reported 3D data and the URL reply has code
            // 200 and non-empty data. That URL is cached in map3dUrl. Every other outcome shows
            // the no-3D dialog.
            override fun onSuccess(result: QueryMap3DResult?) {
                dialog.dismiss()
                if (result == null) {
                    showNo3DMapDialog()
                } else {
                    Timber.d("result==$result")
                    if (result.mapExistData.hasLaz!! || result.mapExistData.hasEptTile!!) {
                        result.map3DData?.run {
                            if (code == 200 && data!!.isNotEmpty()) {
                                map3dUrl = getUrl(data!!)
                                MapDataFragment.instance().switch3DMap(map3dUrl!!)
                            } else {
                                showNo3DMapDialog()
                            }
                        } ?: showNo3DMapDialog()
                    } else {
                        showNo3DMapDialog()
                    }
                }
            }

            override fun onError(error: Throwable) {
                dialog.dismiss()
                ToastUtils.showErrorToast(error.message ?: Res.getString(R.string.common_load_data_msg_error))
                Timber.e("error==$error")
            }

        }.start()
    }

    /**
     * Chinese locales get the URL unchanged. Others get the English flag appended, so "...?id=7"
     * becomes "...?id=7&lang=en".
     */
    private fun getUrl(url: String): String {
        val locale = Locale.getDefault()
        return if (locale.language.equals("zh", true)) {
            url
        } else {
            "$url&lang=en"
        }
    }


    /**
     * The know-more action opens Map3DExplainFragment through the MapDataFragment host.
     */
    private fun showNo3DMapDialog() {
        val no3DMapDialog = No3DMapDialog()
        no3DMapDialog.listener = object : No3DMapDialog.KnowMoreListener {
            override fun onKnowMore() {
                val fragment = Map3DExplainFragment()
                MapDataFragment.instance().start(fragment)
            }
        }
        no3DMapDialog.show(parentFragmentManager, "No3DMapDialog")
    }
}
