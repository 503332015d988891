/*
 * Declares the shared helpers KitImpl builds over one Context: UI and preference helpers, Gson,
 * logging, speech, sounds, toasts and posting to a handler.
 */
package com.ralranix.agri.common.interfaces

import com.google.gson.Gson
import com.ralranix.agri.common.utils.SharedPreHelper
import com.ralranix.agri.common.utils.UIHelper

interface IKit {
    val uiHelper: UIHelper
    val sharedPreHelper: SharedPreHelper
    val gson: Gson
    fun log(message: String)
    fun log(tag: Any, message: String)
    fun speak(message: String)
    fun speakAndSound(message: String, soundEffectId: Int)
    fun sound(soundEffectId: Int)
    fun showToast(message: String)
    fun toast(message: String, isShort: Boolean)
    fun runDelay(runnable: Runnable, time: Long)
    fun runOnMainThread(runnable: Runnable)
}
