/*
 * A FrameLayout that lays a loading view or an empty-state view over its other children, such as a
 * list. showLoading and showEmpty each inflate a fresh overlay from a layout id and add it on top.
 * showEmpty also drops any loading overlay. showData(false) removes both overlays, while
 * showData(true) does the same as showEmpty. The current overlays are tracked in loadingView and
 * emptyView, which are set back to null once removed.
 */
package com.ralranix.geomatics.survey.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ralranix.geomatics.survey.R
import timber.log.Timber

class RecyclerViewExtensionLayout : FrameLayout {

    var emptyView: View? = null
    var loadingView: View? = null

    /**
     * Setting either id to 0 turns the matching show call into a no-op.
     */
    var loadingLayoutId: Int = R.layout.layout_loading
    var emptyLayoutId: Int = R.layout.layout_empty

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun showLoading() {
        if (loadingLayoutId == 0) return

        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER

        if (loadingView != null) removeView(loadingView)
        // Inflating with this layout as parent but attachToRoot false gives the view the matching
        // LayoutParams type without attaching it. Adding at index childCount then places it last,
        // so the FrameLayout draws it above the other children.
        loadingView = LayoutInflater.from(context).inflate(loadingLayoutId, this as ViewGroup, false)
        // Each call inflates and adds a new view, replacing the one added by an earlier call.
        addView(loadingView, childCount, lp)

        Timber.d("showLoading loading")
    }

    fun showEmpty() {
        if (emptyLayoutId == 0) return
        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER

        if (emptyView != null) removeView(emptyView)
        emptyView = LayoutInflater.from(context).inflate(emptyLayoutId, this as ViewGroup, false)
        addView(emptyView, childCount, lp)

        //移除加载view
        if (loadingView != null) {
            for (i in 0 until childCount) {
                if (loadingView == getChildAt(i)) {
                    removeView(loadingView)
                    loadingView = null
                }
            }
        }

        Timber.d("showLoading empty")
    }

    fun showData(empty: Boolean) {
        if (empty) {
            showEmpty()
        } else {
            //移除加载或空展示界面
            if (childCount <= 0) return
            // Walks from the last child downward so that removing a view does not shift the
            // indices still to be visited.
            for (i in childCount - 1 downTo 0) {
                // Each child is checked against both the loading view and the empty view.
                if (loadingView != null) {
                    if (getChildAt(i) == loadingView) {
                        removeView(loadingView)
                        loadingView = null
                        Timber.d("remove loading")
                    }
                }
                if (emptyView != null) {
                    if (getChildAt(i) == emptyView) {
                        removeView(emptyView)
                        emptyView = null
                        Timber.d("remove empty")
                    }
                }
            }
        }
    }
}
