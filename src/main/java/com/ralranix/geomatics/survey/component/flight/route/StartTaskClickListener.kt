/*
 * Starts the flight task for the current route, preparing sonar and DEM data first when needed.
 * With no route, nothing happens. With sonar enabled, it derives terrain start and end waypoints
 * and adjusts the first and last waypoints. With DEM on, it shows a loading dialog and builds the
 * height data and route config on a background task. It then writes them under
 * RouteFileUtil.devDirPath and calls startTask only on success. Without DEM, startTask runs at
 * once.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.view.View
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.route.DEMUtil
import com.ralranix.geomatics.survey.utils.route.RouteFileUtil
import com.ralranix.geomatics.utils.NetWork.DefaultExceptionHandle
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.ralranix.support.algorithm.route.model.RouteConfig
import timber.log.Timber
import java.io.File

/**
 * 开始飞行响应事件
 */
class StartTaskClickListener(private val fragment: RouteSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.route?.let {
            if (it.sonarEnabled) {
                // Terrain copies are made of the first and last waypoints: the start copy gets
                // height_type 1 and the end copy type 7. The route needs at least two waypoints,
                // because waypoints[1] is read below.
                it.sonarStartWaypoint = fragment.getTerrainPoint(it, it.waypoints[0]).apply {
                    this.height_type = 1
                }
                it.sonarEndWaypoint = fragment.getTerrainPoint(it, it.waypoints[it.waypoints.size - 1]).apply {
                    this.type = 7
                }
                // The originals change only after the copies exist. The first waypoint takes the
                // second's height_type, and the last is set to type 1.
                it.waypoints[0].height_type = it.waypoints[1].height_type
                it.waypoints[it.waypoints.size - 1].type = 1
            }

            if (it.isDEMOpen()) {
                val dialog = QMUITipDialog.Builder(fragment.context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(fragment.getString(R.string.route_settings_dem_config_message))
                    .create()
                // The dialog cannot be cancelled, so it stays up until onSuccess or onError
                // dismisses it.
                dialog.setCancelable(false)
                dialog.show()
                object : SimpleTask<Boolean>() {
                    override fun run(): Boolean {
                        val demUtil = DEMUtil()// DEM工具
                        val description = RouteFileUtil.Description()

                        val start = System.currentTimeMillis()

                        demUtil.buildHeightGO(fragment.uav, it, description, fragment.climbSpeed)

                        val dem = System.currentTimeMillis()
                        val heightGo = System.currentTimeMillis()

                        Timber.d("计算height.go: ${dem - start}mm")
                        Timber.d("计算config.bin: ${heightGo - dem}mm")

                        val config = RouteConfig()
                        // The custom block holds two zero 32-bit values followed by the route id.
                        val bufferCustom = BufferConverter(16)
                            .putU32(0)
                            .putU32(0)
                            .putU32(fragment.route!!.id)
                            .buffer()
                        config.custom = bufferCustom
                        // The start index and waypoint count come from startPointsNum and
                        // allPointsNum. The saved waypoints are allPoints, not waypoints.
                        config.startPointIndex = it.startPointsNum
                        config.waypointNumber = it.allPointsNum
                        description.route.config = config
                        description.route.waypoints = it.allPoints

                        // The config, waypoints and description are saved in that order. The !!
                        // calls rely on the two assignments just above.
                        val file = RouteFileUtil(File(RouteFileUtil.devDirPath)).apply {
                            this.saveRouteConfig(description.route.config!!)
                            this.saveRouteWayPoints(description.route.waypoints!!)
                            this.saveOutputDescription(description)
                        }

                        return true
                    }

                    override fun onSuccess(t: Boolean) {
                        super.onSuccess(t)
                        dialog.dismiss()
                        // The task starts only after every file has been written without error.
                        fragment.startTask()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        dialog.dismiss()
                        // The handler's error text is appended to the localized failure message
                        // shown in the toast.
                        DefaultExceptionHandle.errorHandle(throwable) { _, error ->
                            ToastUtils.showErrorToast(fragment.getString(R.string.surveymain_failed_imitation) + error)
                        }
                    }
                }.start()
            } else {
                fragment.startTask()
            }
        }
    }
}
