/*
 * Builds the background tasks for the route-start confirmation step: two pre-flight polling tasks
 * and a route upload task. checkGnss and checkCamera each return a SimpleTask that calls check on
 * the PeriodChecker entries over several rounds and then marks them completed. Both polling tasks
 * are added to mTask before they are returned. uploadRoute builds a SuperUploadRouteTask from the
 * local session and the UAV's local endpoint, and returns it without adding it to mTask.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.app.Application
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.route.SuperUploadRouteTask
import com.ralranix.geomatics.ui.base.BaseViewModel
import com.ralranix.geomatics.utils.executor.SimpleTask

class RouteStarterConfirmViewModel(application: Application) :
    BaseViewModel(application) {

    /**
     * Only PeriodChecker entries are polled, and other checkers are left as they are. The task
     * always returns true, so callers learn results from the checkers, not from the return value.
     */
    fun checkGnss(checkers: List<Checker>, uav: Uav): SimpleTask<Boolean> {
        val task = object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                // Poll the period checkers up to five times, 500 ms apart
                var count = 5
                // The post-decrement test runs the body for count 5, 4, 3, 2 and 1, which gives at
                // most five rounds and about 2.5 s of sleep.
                while (count-- > 0) {
                    if (Thread.currentThread().isInterrupted) {
                        break
                    }
                    try {
                        checkers.forEach {
                            if (it is PeriodChecker) {
                                it.check(uav)
                            }
                        }
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                        // Restoring the interrupt flag lets the next round's isInterrupted check
                        // end the loop instead of polling again.
                        Thread.currentThread().interrupt()
                    }
                }

                // This also runs when the loop ended early on an interrupt, so the checkers are
                // marked completed after a cancelled poll too.
                checkers.forEach {
                    if (it is PeriodChecker) {
                        it.isCompleted = true
                    }
                }
                return true
            }
        }
        mTask.add(task)
        return task
    }

    /**
     * Uses the same polling and completion steps as checkGnss on the given checkers.
     */
    fun checkCamera(checkers: List<Checker>, uav: Uav): SimpleTask<Boolean> {
        val task = object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                // Poll the period checkers up to five times, 500 ms apart
                var count = 5
                while (count-- > 0) {
                    if (Thread.currentThread().isInterrupted) {
                        break
                    }
                    try {
                        checkers.forEach {
                            if (it is PeriodChecker) {
                                it.check(uav)
                            }
                        }
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }

                checkers.forEach {
                    if (it is PeriodChecker) {
                        it.isCompleted = true
                    }
                }
                return true
            }
        }
        mTask.add(task)
        return task
    }

    /**
     * The local session and the UAV's local endpoint must both be set before this call; if either
     * is null, the !! operator throws NullPointerException.
     */
    fun uploadRoute(uav: Uav, route: Route, xstation: Device?): SuperUploadRouteTask {
        val session = SessionManager.localSession
        val endPoint = uav.localEndpoint
        return object :
            SuperUploadRouteTask(session!!, endPoint!!, uav, route, xstation) {}

    }

}
