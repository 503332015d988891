/*
 * Holds the live state of one UAV: identity fields, one data object per telemetry group, per-link
 * health, a problem list and cloud correction handling. Whether the craft counts as online is read
 * from two UavLinkStatus entries, keyed by LINK_LOCAL and LINK_REMOTE. The remote entry is driven
 * by checkCloudConnection, which has to be called repeatedly, since each call moves link quality
 * by only one step. reset swaps the telemetry objects for fresh ones, while identity and link
 * state stay. Equality and hashing use fcId alone, so two instances with the same fcId count as
 * the same UAV in sets and maps.
 */
package com.ralranix.geomatics.survey.model.uav

import android.util.SparseArray

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.fc.model.FCImuData
import com.ralranix.geomatics.repository.model.camera.XCamera
import com.ralranix.geomatics.survey.component.alarm.model.ProblemRepo
import com.ralranix.geomatics.survey.component.more.gnss.CloudRTCMManger
import com.ralranix.geomatics.survey.model.constant.TaskStatus
import com.ralranix.geomatics.survey.model.interfaces.POI
import com.ralranix.geomatics.utils.UnixTime
import com.dorravia.support.geo.LatLng

class Uav : POI {

    companion object {
        const val LINK_LOCAL = 1
        const val LINK_REMOTE = 2

        const val PROBLEM_BATTERY = 1048577
        const val PROBLEM_GNSS = 1048578
        const val PROBLEM_FC = 1048579
        const val PROBLEM_POWER = 1048581
        const val PROBLEM_CAMERA = 1048582
    }

    var color = 0
    var index = 0
    var fcId: String? = null
    var isOnLine = false
    var localEndpoint: IEndPoint? = null
    var remoteEndpoint: IEndPoint? = null
    var model: String? = null
    var sn: String? = null
    var name: String? = null
    var localIp: String? = null
    var sdCardState: Int = 0
    var deployed: Boolean = false
    var locked: Int = 0
    var sdCardStateUpdateTime: Long = 0
    var fcData = FCData()
    var fcOutput5 = FCOutput5()
    var rtkData = RtkData()
    var batteryData = Battery()
    var powerSystemData = PowerSystemData()
    var cameraData = CameraData()
    var imuData = FCImuData()
    var taskData = TaskData()
    var opticalFlowData = OpticalFlowData()
    var xSenseData = XSenseData()
    var radarData = RadarData()
    var fcConfig = FCConfig()
    var taskStatusChecker = TaskStatusChecker()
    var moduleManager = ModuleManager()
    /**
     * Only these two keys are ever put, so LINK_LOCAL and LINK_REMOTE are the link types that
     * getLinkStatus and the linkStatus[...] lookups below can resolve.
     */
    var linkStatus = SparseArray<UavLinkStatus>().apply {
        put(LINK_LOCAL, UavLinkStatus("LocalLink"))
        put(LINK_REMOTE, UavLinkStatus("RemoteLink"))
    }
    var problemRepo = ProblemRepo()
    var taskStatusCheckTime = 0L
    var cloudRTCMManger = CloudRTCMManger()
    var receivedCloudData = false
    var receivedCloudDataTime = 0L

    /**
     * Leaves identity fields, linkStatus, imuData, taskData, radarData, fcConfig and
     * taskStatusChecker as they are, so link quality and task state carry over a reset.
     */
    fun reset() {
        fcData = FCData()
        fcOutput5 = FCOutput5()
        rtkData = RtkData()
        batteryData = Battery()
        powerSystemData = PowerSystemData()
        cameraData = CameraData()
        moduleManager = ModuleManager()
        problemRepo = ProblemRepo()
        cloudRTCMManger = CloudRTCMManger()
        opticalFlowData = OpticalFlowData()
        xSenseData = XSenseData()
    }

    fun isOnline(): Boolean {
        // Either link is enough: a UAV reachable only through the cloud link still counts as
        // online.
        return getLinkStatus(LINK_LOCAL).isOnLine() || getLinkStatus(LINK_REMOTE).isOnLine()
    }

    fun isLocalOnline(): Boolean {
        return getLinkStatus(LINK_LOCAL).isOnLine()
    }

    fun isOnTheAir(): Boolean {
        return fcData.flightStatus > 1
    }

    fun getLinkStatus(linkType: Int): UavLinkStatus {
        return linkStatus.get(linkType)
    }

    fun checkTask(now: Long) {
        taskStatusChecker.check(this)
    }

    fun isBatteryInstalled(): Boolean {
        // Either test passes on its own: a smart battery counts as installed even at 0 voltage,
        // and any battery type counts at 5 or more.
        return batteryData.voltage >= 5 || batteryData.batteryType == Battery.TYPE_SMART
    }

    fun isTaskPaused(): Boolean {
        return taskData.status == TaskStatus.PAUSED && fcData.flightError != 14
    }

    fun checkCameraState(): Boolean {
        // Compares against the enum ordinal, so reordering XCamera.CAMERA_STATUS would change
        // which cameraStatus value reads as on.
        return cameraData.cameraStatus == XCamera.CAMERA_STATUS.ON.ordinal
    }

    fun checkCloudConnection() {
        timber.log.Timber.d("checkCloudConnection")
        timber.log.Timber.d("Quality:${getLinkStatus(LINK_REMOTE).getQuality()}")
        // Fresh data gives ok() (+5), stale or absent data gives fail() (-2). From the maximum of
        // 20 it takes 10 failing calls to reach 0, so the remote link goes offline only after
        // several consecutive checks.
        when (receivedCloudData) {
            true -> {
                timber.log.Timber.d("checkCloudConnection Online")
                // The gap is in the units of UnixTime.now(); once it passes 10, receivedCloudData
                // is cleared, so later calls take the offline branch until the flag is set again.
                when (UnixTime.now() - receivedCloudDataTime > 10) {
                    true -> {
                        timber.log.Timber.d("checkCloudConnection timeout")
                        linkStatus[LINK_REMOTE].fail()
                        receivedCloudData = false
                    }
                    else -> {
                        timber.log.Timber.d("checkCloudConnection ok")
                        linkStatus[LINK_REMOTE].ok()
                    }
                }
            }
            else -> {
                timber.log.Timber.d("checkCloudConnection Offline")
                linkStatus[LINK_REMOTE].fail()
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Uav
        // Uavs that both have a null fcId compare equal, and hashCode returns 0 for them, which
        // keeps the two methods consistent.
        if (fcId != other.fcId) return false
        return true
    }

    override fun hashCode(): Int {
        return fcId?.hashCode() ?: 0
    }

    override fun getPOIBearing(): Double {
        return 0.0
    }

    // POI declares a non-null position, but no position is known here; MapCameraManager reads it with ?.
    @Suppress("RETURN_TYPE_MISMATCH_ON_OVERRIDE")
    override fun getPOIPosition(): LatLng? {
        return null
    }

    override fun getPoiId(): String {
        // A null sn goes through the template as the text "null", giving "UAV_null".
        return "UAV_$sn"
    }

    override fun isBearingSupported(): Boolean {
        return true
    }

    override fun isPositionSupported(): Boolean {
        return true
    }
}
