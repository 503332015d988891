/*
 * Declares the shared helper contract for user feedback through toasts, speech and sound effects,
 * for the app version, dimension resources and the default area, length, volume and speed units.
 * KitUtil implements it.
 */
package com.ralranix.geomatics.survey.utils.kit

import android.app.Application
import androidx.annotation.StringRes
import com.dorravia.support.unit.Unit

interface IKit {

    val app: Application

    fun showToast(message: String)
    fun showToast(@StringRes stringResId: Int)
    fun showSuccessToast(message: String)
    fun showSuccessToast(@StringRes stringResId: Int)
    fun showErrorToast(message: String)
    fun showErrorToast(@StringRes stringResId: Int)


    fun speak(message: String)
    fun speakAndSound(message: String, soundEffectId: Int)
    fun sound(soundEffectId: Int)
    /**
     * The immediately flag is handed unchanged to the speech engine by KitUtil.
     */
    fun speak(message: String, immediately: Boolean)
    fun speak(@StringRes stringResId: Int)
    fun speakAndSound(@StringRes stringResId: Int, soundEffectId: Int)

    fun getVersion(): String

    fun getVersionCode(): Int

    fun getDimens(resId: Int): Float



    /**
     * Each unit getter returns the Unit type from the dorravia unit library.
     */
    fun areaUnit(): Unit

    fun lengthUnit(): Unit

    fun volumeUnit(): Unit

    fun speedUnit(): Unit
}
