/*
 * Implements IKit as a process-wide singleton that runs every call through one stored Application.
 * Toasts go to Toasty, speech to the default TTSManager and sounds to SoundEffectUtil, while units
 * come from each unit family's getDefault. init must run before any member that reads app, or app
 * throws. The resource-id overloads resolve the string first and then delegate to the String
 * versions, so logging and display match in both forms.
 */
package com.ralranix.geomatics.survey.utils.kit

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log
import androidx.annotation.StringRes
import com.ralranix.geomatics.survey.utils.SoundEffectUtil
import com.dorravia.support.tts.TTSManager
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.LengthUnits
import com.dorravia.support.unit.SpeedUnits
import com.dorravia.support.unit.Unit
import com.dorravia.support.unit.VolumeUnits
import es.dmoral.toasty.Toasty

object KitUtil : IKit {

    const val TAG = "KitUtil"
    private lateinit var application: Application
    /**
     * Must be called with the Application before any other member is used, and a later call
     * replaces the stored instance.
     */
    fun init(app: Application) {
        application = app
    }


    /**
     * Throws a NullPointerException with its own message when init has not run, instead of the
     * usual lateinit error.
     */
    override val app: Application
        get() = if (::application.isInitialized) application else throw NullPointerException("KitUtil must preDeploy!")


    @Deprecated("统一使用ToastUtils")
    override fun showToast(message: String) {
        // Every toast message is also written to the log under TAG, and error toasts log at error
        // level.
        Log.d(TAG, message)
        Toasty.info(app, message, 500).show()
    }

    @Deprecated("统一使用ToastUtils")
    override fun showToast(@StringRes stringResId: Int) {

        val message = app.getString(stringResId)

        showToast(message)
    }

    @Deprecated("统一使用ToastUtils")
    override fun showSuccessToast(message: String) {
        Log.d(TAG, message)
        Toasty.success(app, message, 500).show()
    }

    @Deprecated("统一使用ToastUtils")
    override fun showSuccessToast(@StringRes stringResId: Int) {

        val message = app.getString(stringResId)

        showSuccessToast(message)
    }

    @Deprecated("统一使用ToastUtils")
    override fun showErrorToast(message: String) {
        Log.e(TAG, message)
        Toasty.error(app, message, 500).show()
    }

    @Deprecated("统一使用ToastUtils")
    override fun showErrorToast(@StringRes stringResId: Int) {

        val message = app.getString(stringResId)
        showErrorToast(message)
    }


    override fun speak(message: String) {
        TTSManager.getDefault().speak(message)
    }

    override fun speakAndSound(message: String, soundEffectId: Int) {
        // The speech request is issued first and the sound effect is played right after it.
        speak(message)
        sound(soundEffectId)
    }

    override fun sound(soundEffectId: Int) {
        SoundEffectUtil.play(soundEffectId)
    }

    override fun speak(message: String, immediately: Boolean) {
        TTSManager.getDefault().speak(message, immediately)
    }

    override fun speak(stringResId: Int) {
        speak(app.getString(stringResId))
    }

    override fun speakAndSound(stringResId: Int, soundEffectId: Int) {
        speak(stringResId)
        sound(soundEffectId)
    }

    override fun getVersion(): String {
        val packageManager = app.packageManager
        // Returns an empty string if the package lookup throws NameNotFoundException.
        return try {
            val packageInfo = packageManager.getPackageInfo(app.packageName, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    override fun getVersionCode(): Int {
        val packageManager = app.packageManager
        // Stays 0 when the package lookup fails.
        var versionCode = 0
        try {
            val packageInfo = packageManager.getPackageInfo(app.packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    override fun getDimens(resId: Int): Float {
        return  app.resources.getDimension(resId)
    }

    /**
     * Converts dp to pixels using the screen density and adds 0.5 so that truncation rounds to the
     * nearest pixel. For example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    fun dp2px(dp: Float): Int {
        val scale: Float = app.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Reads the library's default at call time, so a change to the default shows up on the next
     * call.
     */
    override fun areaUnit(): Unit {
        return AreaUnits.getDefault()
    }

    override fun lengthUnit(): Unit {
        return LengthUnits.getDefault()
    }

    override fun volumeUnit(): Unit {
        return VolumeUnits.getDefault()
    }

    override fun speedUnit(): Unit {
        return SpeedUnits.getDefault()
    }

}
