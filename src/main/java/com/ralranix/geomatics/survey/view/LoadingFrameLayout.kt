/*
 * Frame layout that lays a full-size loading overlay or empty overlay over its own children, each
 * inflated from a configurable layout. Every show and hide call posts its work through
 * AppExecutors.MAIN_THREAD, so changes happen later, in posting order, and not during the call.
 * The isLoading and isEmpty flags record which overlay is attached. Each show method removes the
 * other overlay first, so at most one is present.
 */
package com.ralranix.geomatics.survey.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import com.ralranix.agri.operation.session.util.AppExecutors
import com.ralranix.geomatics.survey.R

class LoadingFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var loadingView: View? = null

    private var emptyView: View? = null

    /**
     * Set while the loading overlay is attached by showLoading; it stops repeated calls from
     * inflating a second copy.
     */
    private var isLoading = false

    private var isEmpty = false

    /**
     * The layout ids are read each time an overlay is inflated, so changing them affects only
     * later show calls. An id of 0 turns that overlay off.
     */
    @LayoutRes
    var loadingLayoutId = R.layout.layout_loading

    @LayoutRes
    var emptyLayoutId = R.layout.layout_empty

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.LoadingFrameLayout)
        // Falls back to the built-in layouts when the XML attribute is missing.
        loadingLayoutId = typedArray.getResourceId(R.styleable.LoadingFrameLayout_load_layout, R.layout.layout_loading)
        emptyLayoutId = typedArray.getResourceId(R.styleable.LoadingFrameLayout_empty_layout, R.layout.layout_empty)
        typedArray.recycle()
    }

    /**
     * Inflates a fresh loading view and appends it as the top child; it does not touch isLoading.
     */
    private fun addLoading() {
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        loadingView = LayoutInflater.from(context).inflate(loadingLayoutId, this, false)
        addView(loadingView, childCount, layoutParams)
    }

    private fun addEmpty() {
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        emptyView = LayoutInflater.from(context).inflate(emptyLayoutId, this, false)
        addView(emptyView, childCount, layoutParams)
    }

    fun showLoading() {
        AppExecutors.MAIN_THREAD.execute {
            if (loadingLayoutId == 0) return@execute
            // Loading and empty overlays are mutually exclusive; the empty overlay is removed
            // within this task, before the loading overlay is added.
            if (isEmpty) {
                removeView(emptyView)
                isEmpty = false
            }
            if (!isLoading) {
                val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                layoutParams.gravity = Gravity.CENTER
                loadingView = LayoutInflater.from(context).inflate(loadingLayoutId, this, false)
                // Added at index childCount, so the overlay becomes the last child and is drawn
                // above all other content.
                addView(loadingView, childCount, layoutParams)
                isLoading = true
            }
        }
    }

    fun hideLoading() {
        AppExecutors.MAIN_THREAD.execute {
            // There is nothing to remove if no loading view was ever inflated.
            if (loadingView == null) {
                return@execute
            }
            val childCount = childCount
            for (i in 0 until childCount) {
                // Removes the view only if it is still a child. The flag is reset either way, and
                // loadingView keeps its reference.
                if (getChildAt(i) == loadingView) {
                    removeView(loadingView)
                }
            }
            isLoading = false
        }

    }

    fun showEmpty() {
        AppExecutors.MAIN_THREAD.execute {
            // Mirrors showLoading: a layout id of 0 makes the call a no-op, and an attached
            // loading overlay is removed first.
            if (emptyLayoutId == 0) return@execute
            if (isLoading) {
                removeView(loadingView)
                isLoading = false
            }
            if (!isEmpty) {
                val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                layoutParams.gravity = Gravity.CENTER
                emptyView = LayoutInflater.from(context).inflate(emptyLayoutId, this, false)
                addView(emptyView, childCount, layoutParams)
                isEmpty = true
            }
        }
    }

    fun hideEmpty() {
        AppExecutors.MAIN_THREAD.execute {
            // Uses the same child check as hideLoading, here for the empty overlay.
            if (emptyView == null) {
                return@execute
            }
            val childCount = childCount
            for (i in 0 until childCount) {
                if (getChildAt(i) == emptyView) {
                    removeView(emptyView)
                }
            }
            isEmpty = false
        }
    }
}
