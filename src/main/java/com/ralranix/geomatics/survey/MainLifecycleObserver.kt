/*
 * Starts and stops the app's background services in step with a lifecycle owner's events. On
 * create it copies the mesh channel, address and ID from MeshManager into the AppDomain link
 * config. On resume it starts the no-fly area and whitelist downloaders, a session, the UAV,
 * remote, RC and UI update loopers, and text-to-speech; on pause it stops the session, those
 * loopers and speech. doResumeThings hooks map scrolling to a debounced refresh that queries
 * no-fly areas on an IO executor and feeds them to the overlay. That refresh reads the map
 * property, so it only runs once map is set.
 */
package com.ralranix.geomatics.survey

import android.content.Context
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.MapScrollEvent
import com.ralranix.agri.map.core.event.MapZoomEvent
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.geomatics.survey.component.device.RCManager
import com.ralranix.geomatics.survey.map.interfaces.INoFlyAreaOverlay
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.MeshManager
import com.ralranix.geomatics.survey.utils.UIUpdateLooper
import com.ralranix.nofly.NewNoFlyAreaOverlay
import com.ralranix.nofly.NoFly
import com.dorravia.support.tts.TTSManager
import org.osmdroid.views.MapView
import timber.log.Timber
import java.net.UnknownHostException

class MainLifecycleObserver(private val context: Context) : LifecycleObserver {

    private val uiUpdateLooper: UIUpdateLooper by lazy {
        UIUpdateLooper(1000L)
    }

    private val localUpdateLooper by lazy {
        UavDataUpdateLooperManager.INSTANCE
    }

    private val remoteUpdateLooper by lazy {
        RemoteDataUpdateLooperManager.INSTANCE
    }

    private val rcUpdateLooper by lazy {
        RCDataUpdateLooperManager.INSTANCE
    }

    /**
     * Bound to the looper of the thread that builds this observer, and shared by the scroll
     * debounce and the cleanup in onDestroy.
     */
    private val handler = Handler()

    private var isFirstLoad = true

    /**
     * Reads the map property when it runs, not when it is posted, so it uses whichever map is set
     * at that moment.
     */
    private var scrollFinishedCallback: Runnable = object : Runnable {
        override fun run() {
            updateNoFlyArea(map)
        }
    }

    var map: IMap? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Timber.d("onCreate")
        AccountManager.getInstance().user
        AppDomain.Config.Link.MeshChannel = MeshManager.getMeshChannel()
        AppDomain.Config.Link.MeshAddress = MeshManager.getMeshAddress()
        AppDomain.Config.Link.MeshId = MeshManager.getMeshID()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Throws(InterruptedException::class, UnknownHostException::class)
    fun onResume() {
        Timber.d("onResume")
        // The access ID is set from the current user's guid before either downloader starts.
        NoFly.getManager().whitelistAccessId = AccountManager.getInstance().user.guid
        NoFly.getManager().getAreaDownloader().start()
        NoFly.getManager().getWhitelistDownloader().start()
        SessionManager.startSession()
        RCManager.current.reset()
        localUpdateLooper.start()
        remoteUpdateLooper.start()
        rcUpdateLooper.start()
        uiUpdateLooper.start()
        TTSManager.getDefault().start(context)
        // This uses a fresh Handler rather than the shared one, so the removal in onDestroy does
        // not cancel this delayed rate and pitch setup.
        Handler().postDelayed({
            TTSManager.getDefault().setSpeechRate(1.9f)
            TTSManager.getDefault().setPitch(1.0f)
        }, 1000L)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Timber.d("onPause")
        SessionManager.stopSession()
        localUpdateLooper.stop()
        remoteUpdateLooper.stop()
        rcUpdateLooper.stop()
        uiUpdateLooper.stop()
        TTSManager.getDefault().stop(context)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Timber.d("onStop")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Timber.d("onDestroy")
        // A null token removes every pending callback and message, including a scroll refresh that
        // has not fired yet.
        handler.removeCallbacksAndMessages(null)
    }

    private fun updateNoFlyArea(map: IMap?) {
        if (map == null) return
        AppExecutors.READ_IO.execute(object : Runnable {
            override fun run() {
                try {
                    // The cast assumes the view is an osmdroid MapView; a failed cast, like any
                    // other exception here, is caught and printed.
                    val boundingBox = (map.view as MapView).getBoundingBox()
                    // Areas are searched within 50000.0 of the centre of the visible bounding box,
                    // for the current user's guid.
                    val areas = NoFly.getManager().findAreas(boundingBox.center.getLatitude(), boundingBox.center.getLongitude(), 50000.0, AccountManager.getInstance().user.guid)
                    val overlay = map.overlayManager.getOverlay(INoFlyAreaOverlay::class.java.simpleName) as (INoFlyAreaOverlay?)
                    // Only a NewNoFlyAreaOverlay is updated; a missing overlay or any other type
                    // is left alone.
                    if (overlay is NewNoFlyAreaOverlay && overlay != null) {
                        Timber.d("更新禁飞区")
                        overlay.setAreas(areas)
                        overlay.invalidate()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun doResumeThings(map: IMap) {
        // The map passed in only gets the listener; the refresh itself uses the map property.
        map.addMapListener(object : IMapListener {
            override fun onScroll(event: MapScrollEvent): Boolean {
                // Refresh the no-fly areas once scrolling has paused for 100 ms
                handler.removeCallbacks(scrollFinishedCallback)
                // For example, scrolls at 0, 60 and 130 ms each cancel the pending run, so one
                // refresh fires at 230 ms.
                handler.postDelayed(scrollFinishedCallback, 100L)
                return false
            }

            override fun onZoom(event: MapZoomEvent): Boolean {
                return false
            }
        })
    }
}
