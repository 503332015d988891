/*
 * Shows a CheckProgressView over the current top activity at a given pixel and later removes it.
 * show builds the view, starts its animation for the UAV and adds it to the activity's decor view,
 * keeping only a weak reference. hide cancels that view's animation and removes it from whichever
 * activity is on top at that time. Both need the decor view to be a FrameLayout, because the cast
 * otherwise throws.
 */
package com.ralranix.geomatics.survey.map.overlay.uav

import android.graphics.Point
import android.widget.FrameLayout

import com.blankj.utilcode.util.ActivityUtils
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.view.CheckProgressView
import com.ralranix.geomatics.utils.ToastUtils

import java.lang.ref.WeakReference

object UavUploadCheckManager {
    private var progressViewReference: WeakReference<CheckProgressView>? = null

    fun show(uav: Uav, positionPixels: Point, listener: CheckProgressView.OnUavCheckViewListener?) {
        val activity = ActivityUtils.getTopActivity()

        if (activity != null) {
            val mLayout = activity.window.decorView as FrameLayout
            val progressView = CheckProgressView(activity).apply {
                setOnUavCheckViewListener(listener)
            }
            //用弱引用记录 防止 内存泄露
            progressViewReference = WeakReference(progressView)
            progressView?.startAnima(uav)


            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            // Places the view's top-left relative to the point: a point at (300, 200) gives
            // leftMargin 190 and topMargin 165.
            lp.topMargin = positionPixels.y - 35
            lp.leftMargin = positionPixels.x - 110

            progressView.layoutParams = lp

            mLayout.addView(progressView)
        } else {
            ToastUtils.showToast("activity == null")
        }

    }

    fun hide() {
        val progressView = progressViewReference?.get()
        progressView?.cancelAnima()
        val activity = ActivityUtils.getTopActivity()
        if (activity != null) {
            val mLayout = activity.window.decorView as FrameLayout
            mLayout.removeView(progressView)
        } else {
            ToastUtils.showToast("activity == null")
        }
    }


}
