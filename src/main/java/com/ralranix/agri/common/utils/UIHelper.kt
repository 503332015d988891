/*
 * Wraps one Context to provide resource lookups, dp/sp/px conversions, text measuring, app version
 * lookup, layout inflation, screen size and a short vibration. Every member reads through the held
 * context except the formatted getString, which reads Res.resources. handler is bound to the main
 * looper, so runnables passed to runOnUIThread run on the UI thread.
 */
package com.ralranix.agri.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.xa.xdk.common.Res
import kotlin.math.ceil

class UIHelper(private val context: Context) {
    val handler: Handler = Handler(Looper.getMainLooper())

    fun getString(resId: Int) = context.resources.getString(resId)
    /**
     * Unlike the one-argument overload, this reads from Res.resources rather than the held
     * context.
     */
    fun getString(resId: Int, vararg formatArgs: Any) =Res.resources.getString(resId, *formatArgs)
    fun getArrayString(resId: Int): Array<String> = context.resources.getStringArray(resId)
    fun getColor(resId: Int) = ContextCompat.getColor(context, resId)
    fun getColorStateList(resId: Int) = ContextCompat.getColorStateList(context, resId)
    fun getDimens(resId: Int) = context.resources.getDimension(resId)
    /**
     * Falls back to an empty ColorDrawable when the lookup returns null, so callers never get
     * null.
     */
    fun getDrawable(resId: Int) = ContextCompat.getDrawable(context, resId) ?: ColorDrawable()
    /**
     * 根据手机的分辨率从dp转成px
     */
    fun dp2px(dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * 根据手机的分辨率从px转成dp
     */
    fun px2pd(px: Float) = px / context.resources.displayMetrics.density

    /**
     * 根据手机的分辨率从px(像素)转成sp
     */
    fun px2sp(pxValue: Float) = (pxValue / context.resources.displayMetrics.scaledDensity + 0.5f).toInt()
    /**
     * 根据手机的分辨率从sp转成px
     */
    fun sp2px(spValue: Float) = (spValue * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    /**
     * Sums each character's width rounded up, so the result can be larger than the exact width:
     * widths 3.2 and 4.1 give 4+5=9. Null or empty text gives 0.
     */
    fun getTextWidth(paint: Paint, str: String?): Int {
        var iRet = 0
        if (str != null && str.isNotEmpty()) {
            val len = str.length
            val widths = FloatArray(len)
            paint.getTextWidths(str, widths)
            (0 until len).forEach {
                iRet += ceil(widths[it].toDouble()).toInt()
            }
        }
        return iRet
    }

    /**
     * Returns an empty string if the package manager cannot find this app's own package.
     */
    fun getVersion(): String {
        val manager = context.packageManager
        try {
            return manager.getPackageInfo(context.packageName, 0).versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    fun getVersionCode(): Int {
        val manager = context.packageManager
        try {
            return manager.getPackageInfo(context.packageName, 0).versionCode

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return 0
    }

    fun inflate(layoutId: Int, viewGroup: ViewGroup?) =
            LayoutInflater.from(context).inflate(layoutId, viewGroup)

    fun runOnUIThread(r: Runnable) {
        // Posts r after a fixed 500 ms delay, even when the caller is already on the main thread.
        handler.postDelayed(r, 500)
    }

    fun getScreenWidth(): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        return point.x
    }

    fun getScreenHeight(): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        return point.y
    }

    fun vibrate() {
       val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // API 26 and up uses a one-shot effect of 50 ms at amplitude 150 out of 255; older
        // versions vibrate for 50 ms at default strength.
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.O ){
            vibrator.vibrate(VibrationEffect.createOneShot(50,150))
        } else {
             vibrator.vibrate(50)
        }
    }
}
