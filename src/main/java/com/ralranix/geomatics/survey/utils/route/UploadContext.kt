/*
 * Carries the shared state of one upload run. It holds the session, endpoint, uav and route, a
 * cancellation flag, objects stored under string keys and held weakly, and an optional progress
 * listener. Deployers read the fields they need and report progress through publishProgress, which
 * forwards to whatever listener is set at that moment. The setters that return this allow chained
 * configuration.
 */
package com.ralranix.geomatics.survey.utils.route

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import java.lang.ref.WeakReference

class UploadContext {
    interface OnPublishProgressListener {
        fun onPublishProgress(obj: Any)
    }

    private var cancelled = false

    val isCancelled: Boolean
        get() = cancelled

    fun setCancelled(c: Boolean): UploadContext {
        cancelled = c
        return this
    }

    var session: ISession? = null
    var endPoint: IEndPoint? = null
    var uav: Uav? = null
    private var mRoute: Route? = null

    fun getRoute(): Route? {
        return mRoute
    }

    /**
     * Writes the same mRoute that getRoute and the route property read, so all three views always
     * agree.
     */
    fun setRoute(route: Route): UploadContext {
        mRoute = route
        return this
    }

    /** Property form of getRoute()/setRoute(), as the deploy parts read it. */
    var route: Route?
        @JvmName("routeValue") get() = mRoute
        @JvmName("routeAssign") set(value) { mRoute = value }

    /**
     * Values are held through WeakReference, so a stored object can be garbage-collected once
     * nothing else references it. After that, get returns null for its key.
     */
    var mHashMap = HashMap<String, WeakReference<Any>>()

    private var mOnPublishProgressListener: OnPublishProgressListener? = null
    fun setOnPublishProgressListener(onPublishProgressListener: OnPublishProgressListener) {
        mOnPublishProgressListener = onPublishProgressListener
    }

    /** Property form of setOnPublishProgressListener, as the upload task assigns it. */
    var onPublishProgressListener: OnPublishProgressListener?
        @JvmName("publishProgressListenerValue") get() = mOnPublishProgressListener
        @JvmName("publishProgressListenerAssign") set(value) { mOnPublishProgressListener = value }

    /**
     * A null value is ignored, so any earlier entry under that key stays in place.
     */
    operator fun set(key: String, value: Any?) {
        if (value != null) {
            mHashMap[key] = WeakReference(value)
        }
    }

    fun remove(key: String) {
        if (mHashMap.containsKey(key)) {
            mHashMap.remove(key)
        }
    }

    /**
     * Returns null for an absent key or a collected referent. The cast is unchecked, so a wrong T
     * only fails where the caller uses the result.
     */
    operator fun <T> get(key: String): T? {
        if (mHashMap.containsKey(key)) {
            val weakReference = mHashMap[key]
            if (weakReference != null) {
                val obj: Any? = weakReference.get()
                if (obj != null) {
                    return obj as T?
                }
            }
        }
        return null
    }

    /**
     * Without a listener the progress object is silently dropped.
     */
    fun publishProgress(obj: Any) {
        if (mOnPublishProgressListener != null) {
            mOnPublishProgressListener!!.onPublishProgress(obj)
        }
    }

    fun getString(stringRes: Int): String {
        return Res.getString(stringRes)
    }
}
