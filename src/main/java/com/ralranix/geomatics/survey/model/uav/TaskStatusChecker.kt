/*
 * Turns periodic polls of a drone's task status into route state changes, saved routes, progress
 * updates and bus events. check runs at most once per second and dispatches on the current status.
 * Only after that does it copy the status and current point into a private snapshot, so each
 * handler compares the new state with the previous poll and can act once per transition. After
 * dispatch it recomputes the route progress and total length on the task. Once the route is done
 * and the drone is back near home, photo copying is queued, and a per-route flag stops it from
 * being queued again.
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.component.photo.copy.CopyTask
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager
import com.ralranix.geomatics.survey.model.constant.RouteState
import com.ralranix.geomatics.survey.model.constant.TaskStatus
import com.ralranix.geomatics.survey.model.event.FlightEvent
import com.ralranix.geomatics.survey.model.event.MultiCameraInitEvent
import com.ralranix.geomatics.survey.model.event.MultiCameraTakePhotoEvent
import com.ralranix.geomatics.survey.model.event.TakePictureEvent
import com.ralranix.geomatics.survey.model.land.LandUtils
import com.ralranix.geomatics.survey.utils.route.RouteUtil
import com.ralranix.geomatics.utils.Bus
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import kotlin.math.abs

import timber.log.Timber

class TaskStatusChecker {

    /**
     * Snapshot of the previous poll. check writes only its status and currentPoint.
     */
    private val mLastTaskData = TaskData()
    private var mLastFlightStatus = 0L
    private var mLastTime = 0L
    private var lastCompletedTime = 0L
    private var lastCompletedRouteId: Long = 0L

    private var lastFlightError = 0

    fun check(uav: Uav) {
        val curTime = System.currentTimeMillis()
        // The throttle time is recorded before the route check, so a poll with no route still uses
        // up the one-second slot.
        if (curTime - mLastTime < 1000) return
        mLastTime = curTime

        val flightData = uav.fcData
        val task = uav.taskData
        // Without a route the poll ends here and the snapshot is not refreshed, so the next poll
        // that has a route compares against older state.
        val route = task.route ?: return
        val status = task.status
        // task status: 2 running, 4 paused, 5 completed, 6 failure, 7 completed and going home
        when (status) {
            TaskStatus.RUNNING -> onTaskRunning(mLastTaskData, task, uav, route)
            TaskStatus.PAUSED -> onTaskPaused(mLastTaskData, task, uav, route)
            TaskStatus.FAULT -> onTaskFailure(mLastTaskData, task, uav, route)
            TaskStatus.DONE -> onTaskCompleted(mLastTaskData, task, uav, route)
            TaskStatus.RTH -> onTaskCompletedGoHome(
                mLastTaskData,
                task,
                uav,
                route
            )
        }
        // Updating the snapshot after the handlers is what lets them see the previous status;
        // moving these lines above the when would hide every transition.
        mLastTaskData.currentPoint = task.currentPoint
        mLastTaskData.status = status
        Timber.d("last task:${mLastTaskData.status}")
        mLastFlightStatus = flightData.flightStatus.toLong()
        // Progress is the route length up to currentPoint and required is the full route length;
        // both are truncated to Long.
        task.routeProgress = RouteUtil.getLength(route, task.currentPoint, uav).toLong()
        task.routeCompletedRequired = RouteUtil.getLength(route).toLong()
    }

    private fun onTaskRunning(lastTask: TaskData, task: TaskData, uav: Uav, route: Route) {
        // Both polls must be RUNNING, so the first poll after entering RUNNING only records the
        // snapshot.
        if (lastTask.status == TaskStatus.RUNNING && task.status == TaskStatus.RUNNING) {
            route.state = RouteState.RUNNING
            if (uav.cameraData.isMultiCamera && task.currentPoint == route.multiCameraInitPointIndex) {
                // The multi-camera photo event is posted once per route and only above a height of
                // 1; the flag blocks repeats.
                if (!route.multiCameraTakePhoto && uav.fcData.height > 1) {
                    Bus.post(MultiCameraTakePhotoEvent(uav, route))
                    route.multiCameraTakePhoto = true
                }
                if (route.multiCameraForceInit || route.multiCameraInitCheckFlag == 0) {
                    checkMultiCameraInitPoint(uav, route)
                }
            }

            Timber.d("flightStatus:${uav.fcData.flightStatus}")
            // The picture event is posted once per route, when both the mode and the flight status
            // match the values tested here.
            if (route.takePhotoMode == 131 && !route.onTakePicture) {
                if (uav.fcData.flightStatus == 10) {
                    route.onTakePicture = true
                    Bus.post(TakePictureEvent(uav, route))
                }
            }

            // A change of target point saves the route, updates land progress and posts one
            // PROGRESS event.
            if (task.currentPoint != lastTask.currentPoint) {
                Timber.d("onTaskRunning - target point changed")
                RouteUtil.saveChanged(route)
                Timber.d("onTaskRunning - updateLandProgress")

                LandUtils.updateLandProgress(route, task.currentPoint, uav)
                Timber.d("onTaskRunning- append log")
                Bus.post(FlightEvent(FlightEvent.PROGRESS, uav, route))
            }
        }
    }

    private fun checkMultiCameraInitPoint(uav: Uav, route: Route) {
        val flightHeight = route.config.flightHeight
        // Heights from 80 to 120 inclusive are used as they are; anything else falls back to 120,
        // so 100 gives 100 and 150 gives 120.
        val expectedHeight =
            if (flightHeight in 80.0..120.0) route.config.flightHeight else 120.0
        // All four conditions must hold: no init in progress, a positive retry count, more than
        // 6000 ms since the last init error, and a height within 4.5 of the expected one (116
        // against 120 passes).
        if (!route.multiCameraInitializing && route.multiCameraInitRetry > 0 &&
            System.currentTimeMillis() - route.multiCameraInitErrorTime > 1000 * 6 &&
            abs(expectedHeight - uav.fcData.height) < 4.5
        ) {
            Bus.post(MultiCameraInitEvent(uav, route))
            // Set straight after posting so later polls do not post again while this init runs.
            route.multiCameraInitializing = true
        }
    }

    private fun startCopyPhotos(uav: Uav, route: Route) {
        if (route.copyPhotosFlag) return
        val homePosition = LatLng(uav.fcData.homeLatitude, uav.fcData.homeLongitude)
        val currentPosition = LatLng(uav.fcData.latitude, uav.fcData.longitude)
        val distance =
            SphericalUtil.computeDistanceBetween(homePosition, currentPosition)
        // computeDistanceBetween returns metres, so copying starts only within 5 m of home.
        if (distance >= 5) {
            return
        }
        val currentLand = route.land
        val localLand =
            PrivateDB.getDatabase().landDataDao().queryByGuid(currentLand.guid)?.let {
                JsonUtils.gson.fromJson(
                    it.data,
                    Land::class.java
                )
            }


        if (currentLand.config.imageUploadingMode == ImageUploadingMode.CLOUD_1_2) {
            // Both the in-memory land and the stored copy are checked; if either has reached
            // LOCAL_COPY, no new copy is started.
            if (currentLand.localStatus >= LandLocalState.LOCAL_COPY.state ||
                (localLand != null && localLand.localStatus >= LandLocalState.LOCAL_COPY.state)
            ) {
                return
            }

            val copyTask: CopyTask? =
                TaskQueueManager.getInstance().findCopyTask(currentLand.guid)
            if (copyTask != null) return

            if (currentLand.checkProgressCompleted()) {
                val copyTask1: CopyTask = CopyTask(currentLand)
                copyTask1.retry = 1
                TaskQueueManager.getInstance().addCopyTask(copyTask1)
                // Setting the flag and saving the route keep later polls from queuing the copy
                // again.
                route.copyPhotosFlag = true
                RouteUtil.saveChanged(route)
            }
        }
    }

    private fun onTaskCompletedGoHome(
        lastTask: TaskData,
        task: TaskData,
        uav: Uav,
        route: Route
    ) {
        Timber.d("onTaskCompletedGoHome")
        // This block acts once on entering RTH, while the photo copy below is attempted on every
        // poll for as long as the status stays RTH.
        if (lastTask.status != TaskStatus.RTH) {
            route.state = RouteState.COMPLETED_GOHOME
            RouteUtil.saveChanged(route)
            Timber.d("onTaskCompletedGoHome, Land,current:${task.currentPoint}")
            Timber.d("onTaskCompletedGoHome - updateLandProgress")
            LandUtils.updateLandProgress(route, task.currentPoint, uav)
            Bus.post(
                FlightEvent(
                    FlightEvent.COMPLETED_GOHOME,
                    uav, route
                )
            )
        }
        startCopyPhotos(uav, route)
    }

    private fun onTaskCompleted(lastTask: TaskData, task: TaskData, uav: Uav, route: Route) {
        Timber.d("onTaskCompleted")
        // Only an RTH-to-DONE transition counts here: once the snapshot becomes DONE this branch
        // stops, so a direct RUNNING-to-DONE change only attempts the photo copy.
        if (lastTask.status == TaskStatus.RTH) {
            // The state is saved only once per route because of logOnCompleted. The COMPLETED
            // event can still be posted again on later RTH-to-DONE transitions, but only if they
            // come more than 10000 ms apart.
            if (System.currentTimeMillis() - lastCompletedTime > 10000) {
                if (!route.logOnCompleted) {
                    route.state = RouteState.COMPLETED
                    RouteUtil.saveChanged(route)
                    LandUtils.updateLandProgress(route, task.currentPoint, uav)
                    route.logOnCompleted = true
                    lastCompletedRouteId = route.id
                }
                Bus.post(
                    FlightEvent(
                        FlightEvent.COMPLETED,
                        uav, route
                    )
                )
                lastCompletedTime = System.currentTimeMillis()
            }
        }
        startCopyPhotos(uav, route)
    }

    private fun onTaskFailure(lastTask: TaskData, task: TaskData, uav: Uav, route: Route) {
        Timber.d("onTaskFailure")
        // Entering FAULT saves FAILURE and posts a PROGRESS event rather than a failure event,
        // once per transition.
        if (lastTask.status != TaskStatus.FAULT) {
            route.state = RouteState.FAILURE

            RouteUtil.saveChanged(route)
            Bus.post(FlightEvent(FlightEvent.PROGRESS, uav, route))
        }
    }

    private fun onTaskPaused(lastTask: TaskData, task: TaskData, uav: Uav, route: Route) {
        // Pausing saves the state on entry only and posts no event.
        if (lastTask.status != TaskStatus.PAUSED) {
            route.state = RouteState.PAUSED
            RouteUtil.saveChanged(route)
        }
    }
}
