/*
 * Runs the full route upload and launch sequence for one UAV as a progress task. run() first saves
 * the route locally and configures the flight controller. When camera commands are enabled it also
 * configures the survey camera. It then pushes the waypoints, and the DEM file when needed,
 * through deploy parts that share one UploadContext, counts down and sends the start command.
 * Progress, speech and log events go out through publishProgress, and the deploy parts report
 * through the listener placed on that context. Cancelling marks the context cancelled, and run()
 * checks isRunning after the waypoint upload and throughout the countdown, returning false when
 * the task has stopped.
 */
package com.ralranix.geomatics.survey.utils.route

import android.util.Log

import com.vividsolutions.jts.geom.Coordinate
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.common.utils.AppUtil
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.fc.model.CreateRouteRecord
import com.ralranix.agri.operation.session.protocol.fc.model.FCRouteRecordV1
import com.ralranix.agri.operation.session.protocol.fc.model.RouteRecord
import com.ralranix.agri.operation.session.protocol.fc.model.SetRouteConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.SetXSenseObstacleAvoidData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CameraImageArgs
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CameraStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.EncryptData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.EncryptResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetCameraStatusData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.NDVIData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.NDVIResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.PhotoTransmission
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.PhotoTransmissionData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SendBoundaryData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SendXConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SendXConfigResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SetImageResult
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SetRouteCameraConfigData
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.agri.operation.session.util.UnixTime
import com.ralranix.geomatics.cloud.GeoApiHelp
import com.ralranix.geomatics.cloud.exception.ErrorException
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.cloud.model.geo.SurveyTask
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.model.camera.ImageProcessingMode
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode
import com.ralranix.geomatics.repository.model.camera.XCamera
import com.ralranix.geomatics.repository.model.camera.XCameraConfig
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.UavDataUpdateLooperManager
import com.ralranix.geomatics.survey.component.flight.ContractManager
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.constant.ModuleType
import com.ralranix.geomatics.survey.model.constant.ModuleVersion
import com.ralranix.geomatics.survey.model.constant.RouteState
import com.ralranix.geomatics.survey.model.event.FlightEvent
import com.ralranix.geomatics.survey.model.exception.UploadException
import com.ralranix.geomatics.survey.model.land.LandUtils
import com.ralranix.geomatics.survey.model.uav.ModuleInfo
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.executor.AbstractProgressTask
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.geomatics.survey.utils.route.deploy.DSMFileUploadDeployer
import com.ralranix.geomatics.survey.utils.route.deploy.GoHomeUploadPart
import com.ralranix.geomatics.survey.utils.route.deploy.TerrainTracingUploadPart
import com.ralranix.geomatics.survey.utils.route.deploy.WayPointUploadPart
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.JtsUtils
import com.ralranix.geomatics.utils.sp.SettingHelper
import com.dorravia.support.geo.LatLng

import java.net.InetAddress
import java.util.concurrent.TimeoutException

import kotlin.math.roundToInt
import kotlin.text.Charsets

import timber.log.Timber

/**
 * The task result is true once the UAV has accepted the start command, and false when the task
 * stopped running before that. Any failure leaves run() as an exception instead of a false result.
 */
abstract class SuperUploadRouteTask : AbstractProgressTask<Any,Boolean> {

    /**
     * Shared state handed to every deploy part. run() fills in the uav, session, endpoint, route
     * and progress listener before any part is deployed, so no part may be deployed before that
     * block.
     */
    private val uc = UploadContext()

    /**
     * The session and this endpoint carry the flight-controller and survey commands. The camera
     * status, encryption and VI commands use uav.localEndpoint instead.
     */
    private val mSession: ISession
    private val mEndPoint: IEndPoint
    private val mUav: Uav
    private val mRoute: Route
    /**
     * Set to true when an upload begins and set back to false only after startFlight returns
     * without throwing. After a failure it therefore stays true, meaning the flight was never
     * started.
     */
    private var mCanDeleteRecord = false
    /**
     * Optional station. Only its address bytes are read, by sendPhotoTransferType, and null skips
     * that step.
     */
    private val xstation: Device?

    constructor(mSession: ISession, mEndPoint: IEndPoint, mUav: Uav, mRoute: Route, xstation: Device?) {
        this.mSession = mSession
        this.mEndPoint = mEndPoint
        this.mUav = mUav
        this.mRoute = mRoute
        this.xstation = xstation
    }

    /**
     * Besides the base cancel, this marks the shared context cancelled, so deploy parts reading
     * the context can see the cancellation.
     */
    override fun cancel() {
        super.cancel()
        uc.setCancelled(true)
    }

    /**
     * An exception from the database steps, a deploy part, the camera route-mode check or
     * startFlight ends the task with that exception. The FlightEvent at the end is posted only on
     * the successful path, because early returns and throws leave before it.
     */
    @Throws(Exception::class)
    override fun run(): Boolean {
        // The data loop and RTCM sending are paused here and resumed when run() leaves, on every
        // path.
        val session = mSession
        val endPoint = mEndPoint
        val db = PrivateDB.getDatabase()
        val uav = mUav
        val route = mRoute
        // contract_id and land_id later become the taskId and landId fields of the custom buffer
        // built in setRouteConfig.
        val survey = route.contract_id
        val land = route.land_id

        // 暂停飞行数据的循环更新
        UavDataUpdateLooperManager.INSTANCE.pauseLoop();
        uav.cloudRTCMManger.pauseSend();
        try {

        // do upload
        uc.uav = uav;
        uc.session = session;
        uc.endPoint = endPoint;
        uc.route = route;
        // Forwards progress objects from the deploy parts to this task's publishProgress, so their
        // events reach the same listener as run()'s own.
        uc.onPublishProgressListener = object : UploadContext.OnPublishProgressListener {
            override fun onPublishProgress(obj: Any) {
                publishProgress(obj)
            }
        }
        mCanDeleteRecord = true
        publishProgress(SpeakEvent(Res.getString(R.string.main_upload_route_text_1)))
        publishProgress(0);
        // Runs before the route is saved. resetTask only acts on lands whose cloud state lies
        // outside the range from SURVEY up to FLIGHT_COMPLETE, and its failures are only logged.
        resetTask(route.land)
        // createAt is set before the insert so the stored row carries the upload time. An insert
        // returning a negative id aborts the upload before any command reaches the UAV.
        route.createAt = UnixTime.utcNow()
        val ok = db.routeDao().insert(RouteUtil.convert(route)) >= 0L
        if (!ok) throw java.lang.RuntimeException(Res.getString(R.string.route_upload_error_fail_db_create_route))

        // The state change to UPLOADING is written with a separate update. A result of zero or
        // less throws FailureException, and the upload stops there.
        route.state = (RouteState.UPLOADING)
        val error = db.routeDao().updateProgress(RouteUtil.convert(route))

        if (error <= 0) throw FailureException(Res.getString(R.string.route_upload_error_save_route))

        // 设置航线当前是否开启避障，失败时只记录日志
        try {
            // Up to 10 retries are allowed. The avoidance flag is best effort: a failure after all
            // retries is only logged, and the upload continues.
            session.call(CommandManager.fcCommand.setXSenseObstacleAvoid(SetXSenseObstacleAvoidData(route.autoObstacleAvoid))).setTo(endPoint).retry(10).execute()
        } catch (e: Exception) {
            Timber.d(e.message)
        }
        // 让飞机悬停
        letUavHover(session, endPoint)

        // 相机配置
        if (SettingHelper.getCameraCmdEnable()) {
            // setCameraConfig catches its own exceptions, so a camera configuration failure does
            // not stop the upload at this point.
            setCameraConfig(session, uav)
        }

        // 设置航线开启定高
        publishProgress(LogMessageEvent(Res.getString(R.string.route_upload_progress_sonar)))

        // 开启定高且未开启DEM时，上传地形跟踪配置
        val sonarEnable = route.sonarEnabled
        // With DEM open, the terrain tracing part is skipped; the DEM file is uploaded later,
        // after the waypoints. With sonar off, neither terrain step runs.
        if (sonarEnable && !route.isDEMOpen) {
            TerrainTracingUploadPart().deploy(uc)
        }
        // In emulator mode the go-home height is never sent.
        if (!SettingHelper.getAPPEmulatorEnable()) {
            // 设置返航高度
            GoHomeUploadPart().deploy(uc)
        }
        publishProgress(LogMessageEvent(Res.getString(R.string.route_upload_route_parameters)))

        // 配置航线文件
        setRouteConfig(session, endPoint, route, survey, land)

        // 推送航线文件
        publishProgress(ProgressMessageEvent(50, 100, uc.getString(R.string.main_route_uploading), ""))
        uav.taskData.route = (route) // 记录航线，以便在航点上传过程中，进行飞行数据的航线状态更新
        uav.taskData.routeProgress = 0L // 重置航线进度
        // The waypoints follow the route config, which has already sent the waypoint count. If the
        // task stopped during the upload, run() returns false before the DEM file and the
        // countdown.
        WayPointUploadPart().deploy(uc)
        if (!isRunning) {
            return false
        }
        if (route.isDEMOpen) {
            publishProgress(LogMessageEvent(Res.getString(R.string.route_upload_dem_file)))
            // Runs only for DEM routes, the same routes for which setRouteConfig set the DEM route
            // mode and the DEMUtil CRC id.
            DSMFileUploadDeployer().deploy(uc)
        }

        // 需要开启一个线程，一直获取相机信息，等待相机信息返回路线模式时，就可以跳出循环
        if (SettingHelper.getCameraCmdEnable()) {
            // This poller runs on a worker thread. It ends when the task stops running or when the
            // camera reports router module 129, 130 or 131. The loop has no delay of its own; the
            // 700 ms age check in getCameraData is what limits how often status requests go out.
            AppExecutors.WORK_THREAD.execute(object : Runnable {
                override fun run() {
                    while (isRunning()) {
                        getCameraData(session, uav);
                        if (uav.cameraData.getRouterModules() == 129 || uav.cameraData.getRouterModules() == 130 || uav.cameraData.getRouterModules() == 131) {
                            break;
                        }
                    }
                }
            });
        }

        // 开始启动
        val delay = if (SettingHelper.getAPPEmulatorEnable()) 2 else COUNT_DOWN
        publishProgress(SpeakEvent(Res.getString(R.string.main_route_upload_start_warning, delay)))
        if (!isRunning) {
            return false
        }
        // The count falls in 100 ms steps from delay*1000 down to and including 0. A 5 second
        // delay therefore publishes 51 events (5000, 4900, ..., 0) and sleeps 51 times. Checking
        // isRunning after each step lets a cancel take effect within about 100 ms.
        val start = delay * 1000
        var countDown = start
        while (countDown >= 0) {
            publishProgress(CountDownEvent(countDown, start, 100))
            Thread.sleep(100)
            countDown -= 100
            if (!isRunning) {
                return false
            }
        }

        // 非模拟器模式下，检查相机是否已进入航线模式
        if (SettingHelper.getCameraCmdEnable() && !SettingHelper.getAPPEmulatorEnable()) {
            // This relies on the poller thread having refreshed cameraData during the countdown.
            // If the camera is not in route mode by now, the upload fails before the start command
            // is sent.
            val inModel: Boolean = uav.cameraData.cameraInRouteMode()
            if (!inModel) {
                throw UploadException(UploadException.CAMERA_INTO_ROUTE_FAILED).code(UploadException.CODE_CAMERA_INTO_ROUTE_FAILED)
            }
            Timber.d(uav.cameraData.getRouterModules().toString())
        }

        // 启动飞机
        startFlight(session, endPoint)
        // Reached only after the UAV accepted the start. If startFlight throws, the flag stays
        // true.
        mCanDeleteRecord = false

        // 启动成功，配置统计信息
        try {
            // A failure while computing the route length or setting the state is only printed, so
            // the started flight is not reported as failed because of these statistics.
            uav.taskData.routeCompletedRequired = RouteUtil.getLength(route).toLong() //记录进度需要走的路程
            route.state = (RouteState.STARTED)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        } finally {
            // 恢复飞行数据的循环更新
            UavDataUpdateLooperManager.INSTANCE.resumeLoop();
            uav.cloudRTCMManger.resumeSend();
        }
        // Posted only after the finally block has resumed the loop and RTCM sending, and only when
        // run() gets here without an early return or exception.
        Bus.post(FlightEvent(FlightEvent.START, uav, route))
        return true
    }

    /**
     * Swallows interruption, so the fixed gaps between camera commands do not abort the upload.
     */
    private fun sleep(ms: Long) {
        try {
            Thread.sleep(ms)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the camera-side configuration in a fixed order and publishes progress at 0, 10, 20, 30
     * and 40 percent. An exception from any step is printed and skips all the remaining steps,
     * without failing run().
     */
    private fun setCameraConfig(session: ISession, uav: Uav) {
        // 发送相机配置指令
        try {
            publishProgress(LogMessageEvent(Res.getString(R.string.route_upload_camera_config)))
            publishProgress(ProgressMessageEvent(0, 100, uc.getString(R.string.main_route_uploading), ""))

            // 仅在调试配置下发送边飞边传方式
            if (Res.getBoolean(R.bool.config_debug)) {
                sendPhotoTransferType(session, mEndPoint, xstation);
            }
            // Builds the survey task from the route and its land, and also stores it on the land.
            // Its uavInfo feeds both the survey camera config and the XConfig below.
            val contract = getSurveyTaskData(mRoute)
            try {
                Timber.d("survey task:" + JsonUtils.gson.toJson(contract))
                // A failure to report the survey start to the cloud is only logged, so the camera
                // still gets configured.
                GeoApiHelp.startSurvey(contract)
            } catch (e: Exception) {
                Timber.d(e.message ?: "")
            }

            // 上传测绘相机配置
            publishProgress(ProgressMessageEvent(10, 100, uc.getString(R.string.main_route_uploading), ""))
            uploadSurveyConfig(session, mEndPoint, contract.uavInfo)

            // 图片质量、饱和度
            publishProgress(ProgressMessageEvent(20, 100, uc.getString(R.string.main_route_uploading), ""))
            sendImageSettings(session, mEndPoint)
            // The encryption key goes out after the image settings. The 200 ms pause separates it
            // from the XConfig command.
            sendEncryptKey2(session, uav)
            sleep(200)

            // XConfig 上传
            sendXConfig(session, mEndPoint, contract.uavInfo);

            // 地块边界数列
            publishProgress(ProgressMessageEvent(30, 100, uc.getString(R.string.main_route_uploading), ""))
            sleep(200)
            // The boundary comes from the route's land, the same land whose config built the
            // survey task.
            sendBoundaryPoints(session, mEndPoint, mRoute.land)

            // 植被指数
            publishProgress(ProgressMessageEvent(40, 100, uc.getString(R.string.main_route_uploading), ""))
            // saveRawPhoto is passed as the save flag and vegetationIndex as the index. sendVI
            // does nothing unless cameraData reports a multi camera.
            sendVI(mRoute.config.saveRawPhoto, mRoute.config.vegetationIndex, session, uav);
            // The land uid and name are recorded on the camera data, and both image counters are
            // zeroed, so the counts start from zero for this upload.
            uav.cameraData.currentLandUid = mRoute.land_uid;
            uav.cameraData.currentLandName = mRoute.land_name;
            UavManager.bindLandUidToUav(uav.fcId, mRoute.land_name);
            uav.cameraData.cloudImageCount = 0;
            uav.cameraData.sdCardImageCount = 0L;
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 发送边飞边传相机指令
     * */
    private fun sendPhotoTransferType(session: ISession, endpoint: IEndPoint, xstation: Device?) {
        // Does nothing when no station is given.
        if (xstation != null) {
            Timber.d("边飞边传，ip上传, address=" + HexString.valueOf(xstation.address))
            try {
                val data: PhotoTransmissionData = PhotoTransmissionData()
                // 读取地块配置中的图片传输类型
                data.type = mRoute.land.config.imageUploadingMode.type
                // The address bytes are reversed into a four-byte array, so byte 3 becomes the
                // first octet. For example, stored bytes [4, 3, 2, 1] give 1.2.3.4. An address
                // shorter than four bytes throws, which ends up as a FailureException.
                val add = ByteArray(4)
                for (j in add.indices) {
                    add[j] = xstation.address.get(3 - j)
                }
                val address = InetAddress.getByAddress(add)
                Timber.d("边飞边传，ip上传, address=" + address.getHostAddress())
                val stationIpAddress: InetAddress = InetAddress.getByAddress(add)
                // The dotted text form of the address, not the raw bytes, is copied into
                // xStationIp as UTF-8. If that text does not fit in xStationIp, copyInto throws.
                val add2: ByteArray = stationIpAddress.getHostAddress().toByteArray(Charsets.UTF_8)

                add2.copyInto(data.xStationIp)

                val cmd: FCCommand<PhotoTransmission> = CommandManager.cameraCommand.setPhotoTransmissionType(data)
                // One attempt with a 1 second timeout is made. A null result is treated as a
                // failure.
                val result: PhotoTransmission? = session.call(cmd).timeout(1000).setTo(endpoint).retry(0).execute().getResult()
                if (result == null) {
                    throw NullPointerException("边飞边传指令上传失败")
                }
                Timber.d("边飞边传，ip上传成功，result.type=" + result.type + ", result.flag=" + result.flag + ", result.todo=" + result.todo)
            } catch (e: Exception) {
                e.printStackTrace()
                // Every failure, including the null-result case, is rethrown as the same
                // FailureException, which setCameraConfig catches.
                throw FailureException("边飞边传指令上传失败")
            }
        }
    }

    /**
     * Sends setFlight(7, 0) and maps each failure to an UploadException code: 400001 for a command
     * error, 400002 for a timeout, and 400003 for a false or null result.
     */
    private fun startFlight(session: ISession, endpoint: IEndPoint) {
        try {
            Timber.d("启动作业")
            val explores = CommandManager.fcCommand.setFlight(7, 0)
            val result = session.call(explores).setTo(endpoint).execute().result
                    ?: false
            if (!result) {
                throw FailureException()
            }
        } catch (e: CommandException) {
            e.printStackTrace()
            throw UploadException(Res.getString(R.string.route_upload_start_fail), e).code(400001)
        } catch (e: CommandTimeoutException) {
            e.printStackTrace()
            throw UploadException(Res.getString(R.string.route_upload_start_fail), e).code(400002)
        } catch (e: FailureException) {
            e.printStackTrace()
            throw UploadException(Res.getString(R.string.route_upload_start_fail), e).code(400003)
        }
    }

    private fun createFcRouteRecord(route: Route, session: ISession, endpoint: IEndPoint) {
        if (mUav.moduleManager.checkFirmware(1, ModuleVersion.toLong(1, 74, 0))) {//作业日志从1.74版本开始添加
            try {
                val v = FCRouteRecordV1()
                v.landId = (route.land_id)
                v.taskId = (route.contract_id)
                val explores = CommandManager.fcCommand.createRouteRecord(CreateRouteRecord(route.id.toInt(), v.bytes))
                val result = session.call(explores).setTo(endpoint).execute().result
                        ?: false
                if (!result) {
                    throw FailureException("创建飞控作业日志失败")
                }
            } catch (e: Exception) {
                if (e.cause != null && e.cause is TimeoutException) {
                    throw TimeoutException("创建飞控作业日志超时")
                }
                throw FailureException("创建飞控作业日志出错")
            }
        }
    }

    /**
     * Sends setFlight(6, 0) and ignores both the result and any exception.
     */
    private fun letUavHover(session: ISession, endpoint: IEndPoint) {
        try {
            val explores = CommandManager.fcCommand.setFlight(6, 0)
            session.call(explores).setTo(endpoint).execute()
        } catch (se: Exception) {
        }
    }

    private fun getFcRouteRecord(session: ISession, endpoint: IEndPoint) {
        try {
            Timber.d("获取航线日志")
            val explores = CommandManager.fcCommand.getRouteRecord(RouteRecord())
            val record = session.call(explores).setTo(endpoint).execute().result
                    ?: throw NullPointerException("getRouteRecord result == null")
            if (record.Version == 1 && record.State == 3 && record.RouteID > 0) {
                Timber.d("发现日志")
            }
        } catch (e: CommandTimeoutException) {
            throw ErrorException(ERR_SET_ROUTE_CONFIG_TIMEOUT, e)
        } catch (e: CommandException) {
            throw ErrorException(ERR_SET_ROUTE_CONFIG_ERROR, e)
        }
    }

    /**
     * 是否可以删除作业日志
     */
    fun canDeleteRecord(): Boolean {
        // Read by callers after run(); see mCanDeleteRecord for when it is true.
        return mCanDeleteRecord
    }

    /**
     * Packs a 16-byte custom block: taskId, landId and the route id as unsigned 32-bit values,
     * then two signed 16-bit zeros (4+4+4+2+2 = 16). It sends this block together with the route's
     * total waypoint count.
     */
    private fun setRouteConfig(session: ISession, endpoint: IEndPoint, route: Route, taskId: Long, landId: Long): Boolean {
        try {
            var cms = BufferConverter(16)
            cms.putU32(taskId)
            cms.putU32(landId)
            cms.putU32(route.id)
            cms.putS16(0)
            cms.putS16(0)

            val data = SetRouteConfigData()
            data.custom = cms.buffer()
            data.waypointNumber = (route.allPointsNum)

            // DEM routes also set routeMode 128 and the DEMUtil CRC id. Other routes keep whatever
            // defaults SetRouteConfigData has.
            if (route.isDEMOpen) {
                data.routeMode = (128)
                data.id = (DEMUtil.hCRC)
            }
            Log.d("DEBUG", "custom=" + HexString.valueOf(data.custom)
                    + ", waypoint_size=" + data.waypointNumber
                    + ", routeMode=" + data.routeMode
                    + ", id=" + data.id)
            val explores = CommandManager.fcCommand.setRouteConfig(data)
            var result: Boolean? = session.call(explores).setTo(endpoint).execute().result
            result = result ?: false
            // A null or false reply becomes a FailureException, which the catch below turns into
            // an UploadException with ERR_SET_ROUTE_CONFIG_FAILED.
            if (!result) {
                throw FailureException()
            }
            return result
        } catch (e: CommandException) {
            throw UploadException(Res.getString(R.string.route_upload_route_fail), e).code(ERR_SET_ROUTE_CONFIG_ERROR)
        } catch (e: CommandTimeoutException) {
            throw UploadException(Res.getString(R.string.route_upload_route_fail), e).code(ERR_SET_ROUTE_CONFIG_TIMEOUT)
        } catch (e: FailureException) {
            throw UploadException(Res.getString(R.string.route_upload_route_fail), e).code(ERR_SET_ROUTE_CONFIG_FAILED)
        }
    }

    /**
     * Saturation is always 50, and JPEG quality is 55 for CLOUD_1_2 uploading and 85 otherwise.
     * Any failure within the 500 ms timeout is ignored, and the reply is not checked.
     */
    private fun sendImageSettings(session: ISession, endpoint: IEndPoint) {
        try {
            val quality = if(mRoute.land.config.imageUploadingMode == ImageUploadingMode.CLOUD_1_2) 55 else 85
            val result: SetImageResult? = session.call(CommandManager.cameraCommand.setCameraImageArgs(CameraImageArgs().apply {
                saturation = 50
                jpegQual = quality
            })).timeout(500).setTo(endpoint).execute().result// 饱和度 // 质量
        } catch (e: Exception) {
        }
    }

    @Throws(Exception::class)
    private fun uploadSurveyConfig(session: ISession, endpoint: IEndPoint, uavInfoBean: SurveyTask.UavInfoBean) {
        val data: SetRouteCameraConfigData = SetRouteCameraConfigData()
        val mWaypointListCount: Int = mRoute.waypoints.size
        // vtStep is sent in hundredths and truncated. For example, 0.057 gives 5.7, which becomes
        // 5.
        val wayStep: Int = (mRoute.config.vtStep * 100).toInt()
        data.openCameraPointIndex = mRoute.startPointsNum

        // 关闭拍照的航点为最后一个航点
        data.closeCameraPointIndex = if (mWaypointListCount >= 1) mWaypointListCount - 1 else 0

        // Only inspection lands set workMode; all other lands keep the default of
        // SetRouteCameraConfigData.
        if (mRoute.land.planingType == PlanningTypeEnum.INSPECT) {
            data.workMode = 131
        }

        // Flight height is sent in tenths and rounded: 120.26 becomes 1203.
        data.todo = (mRoute.config.flightHeight * 10).roundToInt()
        data.wayStep = wayStep
        data.photoNumber = mRoute.base_photo_count
        data.ppkFlag = uavInfoBean.PPK_Flag
        data.transmissionType = uavInfoBean.imageUploadingMode

        Timber.d("base photo number:" + data.photoNumber)
        // The land name is cut to at most 24 UTF-8 bytes. Any bytes of taskID past the copied
        // length keep their previous values.
        mRoute.land_name.toByteArray(Charsets.UTF_8).copyInto(data.taskID, 0, 0, if (mRoute.land_name.toByteArray(Charsets.UTF_8).size <= 24) mRoute.land_name.toByteArray(Charsets.UTF_8).size else 24)
        // The land uid is likewise cut to at most 48 bytes.
        mRoute.land_uid.toByteArray(Charsets.UTF_8).copyInto(data.projectName, 0, 0, if (mRoute.land_uid.toByteArray(Charsets.UTF_8).size <= 48) mRoute.land_uid.toByteArray(Charsets.UTF_8).size else 48)
        Timber.d("Survey Config: $data")
        val res = session.call(CommandManager.cameraCommand.setRouteCameraConfig(data)).setTo(endpoint).timeout(1000).execute().result
                ?: throw UploadException(UploadException.UPLOAD_SURVEY_SETTING_FAILED).code(UploadException.CODE_UPLOAD_SURVEY_SETTING_FAILED)
        Timber.d("return step:" + res.wayStep)
        // A different step echoed back is only logged, and the upload continues.
        if (res.wayStep != wayStep) {
            Timber.d("返回步长错误，return step:" + res.wayStep)
        }
    }

    @Throws(Exception::class)
    private fun sendBoundaryPoints(session: ISession, endpoint: IEndPoint, land: Land) {
        val landPoints = arrayListOf<LatLng>()
        // When the ring is closed, the repeated last point is dropped, so a closed square stored
        // as 5 points sends 4.
        for (i in 0 until land.points.size - (if (JtsUtils.isClosed(land.points)) 1 else 0)) { // 去掉闭合的重复尾点
            landPoints.add(land.points[i])
        }
        if (land.planingType == PlanningTypeEnum.INSPECT) {
            if (landPoints.size > 100) {
                landPoints.subList(0,3);
            }
        } else {
            // On non-inspection lands, more than 100 points fails with
            // CODE_LOTS_OF_BOUNDARY_POINTS before any batch is sent.
            if (landPoints.size > 100) {
                throw UploadException(UploadException.LOTS_OF_BOUNDARY_POINTS).code(UploadException.CODE_LOTS_OF_BOUNDARY_POINTS)
            }
        }

        // 每条指令最多发送5个边界点
        for (i in landPoints.indices step 5) {
            val data = SendBoundaryData()
            data.total = landPoints.size
            data.start = i
            var ds = 0
            for (j in i until data.start + 5) {
                if (j < landPoints.size) {
                    // points is filled as latitude, longitude pairs scaled by 1e7 and truncated,
                    // so five points use ten slots. For example, 31.2345678 becomes 312345678.
                    data.points[ds++] = (landPoints[j].latitude * 1E7).toInt()
                    data.points[ds++] = (landPoints[j].longitude * 1E7).toInt()
                    data.end = j
                } else break
            }
            Timber.d(data.toString())
            // Sent without waiting for a reply and without retry, so no reply is read here. The
            // 200 ms sleep spaces the batches apart.
            session.call(CommandManager.cameraCommand.sendBoundary(data)).setTo(endpoint).retry(0).noWait(true).execute()
            sleep(200)
        }
    }


    /**
     * Copies the survey task's uavInfo into one XConfig command. The reply is not read, and any
     * failure is ignored.
     */
    private fun sendXConfig(session: ISession, endpoint: IEndPoint, uavInfoBean: SurveyTask.UavInfoBean) {
        val data: SendXConfigData = SendXConfigData();
        data.version = uavInfoBean.version;
        data.horizontalOverlap = uavInfoBean.horizontalOverlap;
        data.verticalOverlap = uavInfoBean.verticalOverlap;
        data.resolution = uavInfoBean.resolution;
        data.model = uavInfoBean.model;

        data.product = uavInfoBean.productList;

        // Speed is sent in tenths and truncated, so 8.75 becomes 87. Height is truncated to whole
        // units.
        data.speed = (10 * uavInfoBean.speed).toInt();
        data.height = uavInfoBean.height.toInt();
        data.userId = uavInfoBean.userid;
        data.teamId = uavInfoBean.teamID;
        data.stationId = uavInfoBean.rtkStationID;
        // Text fields are cut to fixed byte lengths: user name 16, SN 32, mission guid 36 and
        // mission name 64.
        uavInfoBean.userName.toByteArray(Charsets.UTF_8).copyInto(data.userName, 0, 0, if (uavInfoBean.userName.toByteArray(Charsets.UTF_8).size < 16) uavInfoBean.userName.toByteArray(Charsets.UTF_8).size else 16);
        uavInfoBean.uavSN.toByteArray(Charsets.UTF_8).copyInto(data.uavSN, 0, 0, if (uavInfoBean.uavSN.toByteArray(Charsets.UTF_8).size < 32) uavInfoBean.uavSN.toByteArray(Charsets.UTF_8).size else 32);
        data.appVersion = Version.toLong(uavInfoBean.appVersion)
        data.collectType = uavInfoBean.collectType;
        data.uavType = 500;

        data.obstacleEnabled = if (uavInfoBean.obstacleEnabled) 1 else 0

        uavInfoBean.missionGuid.toByteArray(Charsets.UTF_8).copyInto(data.projectUid, 0, 0, if (uavInfoBean.missionGuid.toByteArray(Charsets.UTF_8).size < 36) uavInfoBean.missionGuid.toByteArray(Charsets.UTF_8).size else 36);
        uavInfoBean.missionName.toByteArray(Charsets.UTF_8).copyInto(data.projectName, 0, 0, if (uavInfoBean.missionName.toByteArray(Charsets.UTF_8).size < 64) uavInfoBean.missionName.toByteArray(Charsets.UTF_8).size else 64);
        data.planningType = uavInfoBean.missionType;
        // projectType takes isMulCamMission, which getSurveyTaskData sets to 1 only for
        // multispectral projects.
        data.projectType = uavInfoBean.isMulCamMission;
        data.gimbalPitch = uavInfoBean.gimbalAngle;
        data.isTiltMode = uavInfoBean.isSlopeMission;

        data.fcVersion = Version.toLong(uavInfoBean.fcVersion);
        data.gpsVersion = Version.toLong(uavInfoBean.gpsVersion);
        data.dlsVersion = Version.toLong(uavInfoBean.commuSystemsVersion);
        Timber.d(data.toString());
        val cmd: FCCommand<SendXConfigResult> = CommandManager.cameraCommand.sendXConfig(data);
        try {
            val result = session.call(cmd).setTo(endpoint).timeout(1000).execute().result;
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the cloud survey task and its uavInfo from the route, its land, the logged-in
     * account, the UAV's modules and its camera data. It then stores the task on the land and
     * saves the land's raw data, so each upload with camera commands rewrites the land.
     * expectPicture is always 50.
     */
    private fun getSurveyTaskData(route: Route): SurveyTask {
        val land = route.land
        val account = AccountManager.getInstance().user
        val contract = SurveyTask()
        contract.taskName = (land.name)
        contract.taskUuid = (route.land_uid)
        contract.surveyUserName = (account.name)
        contract.surveyUserUid = (account.guid)
        contract.expectPicture = (50)
        val points = land.points
        val count = points.size
        // JTS coordinates take x as longitude and y as latitude, so the order is swapped from
        // LatLng.
        val coordinateList = ArrayList<Coordinate>()
        for (j in 0 until count) {
            val point = points[j]
            coordinateList.add(Coordinate(point.longitude, point.latitude))
        }
        // Inspection lands become an open line string. Other lands become a polygon, with the
        // first point appended when the ring is not closed, since a JTS polygon needs a closed
        // ring. If polygon creation throws, polygon is simply left unset.
        if (land.planingType == PlanningTypeEnum.INSPECT) {
            contract.polygon = (JtsUtils.sGeometryFactory.createLineString(coordinateList.toTypedArray())).toText()
        } else {
            if (!JtsUtils.isClosed(points)) {
                coordinateList.add(coordinateList[0])
            }
            try {
                contract.polygon = (JtsUtils.sGeometryFactory.createPolygon(coordinateList.toTypedArray())).toText()
            } catch (e: Exception) {

            }
        }

        val infoBean = SurveyTask.UavInfoBean()
        // This value is always overwritten further down, based on the camera data.
        infoBean.version = 4;
        infoBean.taskId = mRoute.contract_id;
        infoBean.landUid = mRoute.land_uid;
        infoBean.uavSN = mUav.sn;

        infoBean.obstacleEnabled = land.config.obstacleEnabled
        infoBean.autoObstacleAvoid = mRoute.autoObstacleAvoid
        infoBean.sonarEnabled = mRoute.sonarEnabled;

        if (land != null) {
            infoBean.landID = land.name;
            val xfig: XCameraConfig = land.config
            infoBean.horizontalOverlap = xfig.horizontalOverlap
            infoBean.verticalOverlap = xfig.verticalOverlap
            infoBean.resolution = xfig.targetResolution

            // GRID lands use the three-dimensional processing mode and all others the normal mode.
            // CLOUD_1_2 uploading then overrides either choice with fast mode.
            if (land.planingType == PlanningTypeEnum.GRID) {
                infoBean.model = ImageProcessingMode.THREE_DIMENSIONAL.type
            } else {
                infoBean.model = ImageProcessingMode.NORMAL.type
            }

            // CLOUD_1_2 上传方式使用快速重建模式
            if (land.config.imageUploadingMode == ImageUploadingMode.CLOUD_1_2) {
                infoBean.model = ImageProcessingMode.FAST_MODE.type
            }

            infoBean.imageUploadingMode =  xfig.imageUploadingMode.type
            infoBean.PPK_Flag = xfig.ppkEnabled
            infoBean.setProduct(xfig.productList)
        }

        infoBean.time = UnixTime.utcNow()
        infoBean.speed = mRoute.config.speed

        infoBean.height = mRoute.config.flightHeight


        infoBean.appVersion = AppUtil.getAppVersion(KitUtil.app)
        Timber.d("app version:" + infoBean.appVersion)
        infoBean.collectType = mUav.rtkData.collectType

        infoBean.uavType = "XMission";

        val modules = mUav.moduleManager.getAll()
        // Firmware strings are taken per module type. With several modules of one type, the last
        // one wins, and types not listed are ignored.
        for (info in modules) {
            if (info.type == ModuleType.FC) {
                infoBean.fcVersion = info.firmwareString
            } else if (info.type == ModuleType.GPS) {
                infoBean.gpsVersion = info.firmwareString
            } else if (info.type == ModuleType.CAMERA) {
                infoBean.cameraCtrlVersion = info.firmwareString
            } else if (info.type == ModuleType.XLINK) {
                infoBean.commuSystemsVersion = info.firmwareString
            }
        }
        val cameraData = mUav.cameraData
        // Version becomes 5 for a gimbal camera, for a multi camera whose controller firmware is
        // at least 7.0.20, or for any other camera at least 6.0.18; otherwise it is 4. For
        // example, a non-gimbal, non-multi camera at 6.0.17 gets 4.
        if (cameraData.isGimbalCamera()) {
            infoBean.version = 5
        } else if (cameraData.isMultiCamera()) {
            if (Version.toLong(infoBean.cameraCtrlVersion) >= ModuleVersion.toLong(7, 0, 20)) {
                //如果为多光谱相机更新到了指定固件版本，参数为5
                infoBean.version = 5
            } else {
                //如果为多光谱相机，但没更新到指定固件版本，参数为4
                infoBean.version = 4
            }
        } else {
            if (Version.toLong(infoBean.cameraCtrlVersion) >= ModuleVersion.toLong(6, 0, 18)) {
                //根据相机控制器版本判断是不是为新相机，更新了版本，参数为5
                infoBean.version = 5
            } else {
                //未更新了版本，参数为4
                infoBean.version = 4
            }
        }
        val type = cameraData.getCameraType()
        infoBean.cameraType = type
        infoBean.cameraName = XCamera.CAMERA_TYPE.getName(type)
        infoBean.pixels = cameraData.getPixelMode()
        infoBean.pixelDescribe = XCamera.PIXEL_MODE.getPixel(cameraData.getPixelMode())
        infoBean.cameraVersion = ModuleInfo.parseVersionString(0x04000000L + cameraData.getCameraFwVersion())
        infoBean.userid = account.id
        infoBean.teamID = AccountManager.getInstance().myTeam.id
        infoBean.userName = account.name
        infoBean.rtkStationID = mUav.rtkData.stationId

        // setCameraType receives the MULTISPECTRAL ordinal only when the camera is also a multi
        // camera.
        if (land.projectType == ProjectTypeEnum.MULTISPECTRAL && cameraData.isMultiCamera()) {
            contract.setCameraType(land.projectType.ordinal)//多相机
        }

        // missionName starts as the contract uid. It is replaced by the current contract's name
        // whenever the live data holds a value, and that name may be null.
        infoBean.missionGuid = land.contractUid;
        infoBean.missionName = land.contractUid;

        infoBean.missionType = land.planingType.ordinal
        infoBean.isMulCamMission = if (land.projectType == ProjectTypeEnum.MULTISPECTRAL) 1 else 0
        infoBean.gimbalAngle = route.gimbalPitch
        infoBean.isSlopeMission = 0;
        val value = ContractManager.getContractLiveData().value
        if (value != null) {
            val contract1 = value.contract;
            infoBean.missionName = contract1?.name;
        }
        // 测绘任务信息写入地块数据
        contract.uavInfo = infoBean
        land.surveyTask = contract
        LandUtils.updateLandRawData(land);
        return contract
    }

    /**
     * Queries only when the cached camera data is more than 700 ms old, using a 350 ms timeout
     * with no retry. Errors are printed, and the poller in run() simply tries again.
     */
    private fun getCameraData(session: ISession, uav: Uav) {
        if (System.currentTimeMillis() - uav.cameraData.updateTime > 700) {
            try {
                val data: GetCameraStatusData = GetCameraStatusData();
                data.wp_current_status = 128;
                val cmd: FCCommand<CameraStatusResult> = CommandManager.cameraCommand.getCameraStatus(data);
                val result: CameraStatusResult? = session.call(cmd).setTo(uav.localEndpoint).timeout(350).retry(0).execute().result;
                if (result != null) {
                    Timber.d(result.toString());
                    if (!result.checkValid()) {
                        uav.cameraData.update(result);
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies only to cameras that ModuleModel.isCamera15 accepts. The secret is fetched from the
     * cloud for the land uid. If the fetch fails or yields a blank key, the flag is 0 and no key
     * is set; otherwise the hex text is converted to bytes and the flag is 1. In both cases the
     * command is still sent.
     */
    private fun sendEncryptKey2(session: ISession, uav: Uav) {
        if (ModuleModel.isCamera15(uav)) {
            val data: EncryptData = EncryptData();
            var encryptKey: String? = null;
            try {
                val result = GeoApiHelp.getSecret(mRoute.land_uid);
                Timber.d("get secret success");
                encryptKey = result.data.secret;
            } catch (e: Exception) {
                e.printStackTrace();
                Timber.d(e.message ?: "");
            }

            if (encryptKey.isNullOrBlank()) {
                data.encrypt_flag = 0;
            } else {
                data.encrypt_flag = 1;
                data.encrypt_key = com.ralranix.agri.operation.session.util.HexString.toBytes(encryptKey);
            }
            try {
                val cmd:FCCommand<EncryptResult> = CommandManager.cameraCommand.sendEncryptKey(data);
                // The reply is only logged, and a failure to send is ignored.
                val result:EncryptResult? = session.call(cmd).setTo(uav.localEndpoint).timeout(1000).execute().result;
                Timber.d(result.toString());
            } catch (e:Exception) {

            }

        }
    }

    private fun sendVI(save: Int, vi: Int, session: ISession, uav: Uav) {
        if (uav.cameraData.isMultiCamera()) {
            try {
                val data: NDVIData = NDVIData();
                data.index = (vi);
                data.todo = (save);
                val cmd:FCCommand<NDVIResult> = CommandManager.cameraCommand.setNDVI(data);
                val result: NDVIResult? = session .call(cmd).setTo(uav.localEndpoint).timeout(1000).execute().getResult();
                Timber.d(result.toString());
            }catch (e:Exception) {}
        }
    }

    // 重置地块任务状态
    private fun resetTask(land: Land) {
        if (land.cloudStatus >= LandCloudState.FLIGHT_COMPLETE.state || land.cloudStatus < LandCloudState.SURVEY.state) {
            try {
                Timber.d("重置任务状态")
                GeoApiHelp.resetTask(land.name, AccountManager.getInstance().user.guid, land.guid, LandCloudState.FLIGHT.state)
                land.cloudStatus = (LandCloudState.SURVEY.state)
                LandUtils.updateLandRawData(land);
            } catch (e: Exception) {
                Timber.d("重置任务状态失败：" + e.message)
            }
        }
    }

    private fun isNewCameraVersion(uav: Uav): Boolean {
        return false;
    }

    companion object {

        /**
         * Seconds of countdown before the start command, outside emulator mode.
         */
        private const val COUNT_DOWN = 5

        private const val ERR_GET_FC_ROUTE_RECORD_FAILED = 0x4001 // 获取飞控航线日志失败
        private const val ERR_SET_ROUTE_CONFIG_FAILED = 0x4001 // 航线配置发送失败
        private const val ERR_SET_ROUTE_CONFIG_TIMEOUT = 0x4001 // 发送超时
        private const val ERR_SET_ROUTE_CONFIG_ERROR = 0x4001 // 发送错误
    }

}
