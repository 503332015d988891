/*
 * Converts sizes between sp, dp and pixels, and reads screen metrics from the Application's
 * resources, so every member except DENSITY needs ActivationUtil.initApp to have run.
 */
package com.ralranix.deviceactivation.util

import android.content.res.Resources
import android.graphics.Rect
import android.util.DisplayMetrics

/**
 * des:Display操作类
 */
object DisplayUtil {
    /**
     * Taken from the system resources when the object is first used, so it does not depend on the
     * Application.
     */
    val DENSITY = Resources.getSystem().displayMetrics.density

    fun getFontDensity(): Float {
        return ActivationUtil.app.resources.displayMetrics.scaledDensity
    }

    fun getDisplayMetrics(): DisplayMetrics {
        return ActivationUtil.app.resources.displayMetrics
    }

    /**
     * 获取屏幕宽度
     *
     * @return int 屏幕的像素宽度
     */
    val screenWidth: Int
        get() = getDisplayMetrics().widthPixels

    /**
     * 获取屏幕高度
     *
     * @return int 屏幕的像素高度
     */
    val screenHeight: Int
        get() = getDisplayMetrics().heightPixels


    fun sp2px(sp: Int): Int {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 15sp at scaledDensity 1.5
        // gives 22.5 + 0.5 = 23.
        return (sp * getFontDensity() + 0.5).toInt()
    }

    fun dpToPx(dpValue: Int): Int {
        return (dpValue * DENSITY + 0.5f).toInt()
    }

    fun getFrameRect(): Rect {
        // A square three quarters of the screen width, e.g. width 1080 gives side 810 and left
        // 135.
        val width = screenWidth * 3 / 4
        val left = (screenWidth - width) / 2
        // Top reuses the horizontal margin, so for width 1080 the rect is (135, 135, 945, 945).
        val top = (screenWidth - width) / 2
        return Rect(left, top, left + width, top + width)
    }
}
