/*
 * Bundles everyday helpers behind IKit: chunked debug logging, text-to-speech and sound effects,
 * toasts, and posting work to a handler. The UI and shared-preference helpers are built once from
 * the constructor's context. The Gson instance is read from GsonFactory on every access.
 */
package com.ralranix.agri.common.impl

import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import com.ralranix.agri.common.interfaces.IKit
import com.ralranix.agri.common.utils.GsonFactory
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.agri.common.utils.SharedPreHelper
import com.ralranix.agri.common.utils.SoundEffectUtil
import com.ralranix.agri.common.utils.UIHelper
import com.dorravia.support.tts.TTSManager

class KitImpl(private val context: Context) : IKit {
    override val uiHelper: UIHelper = UIHelper(context)
    override val sharedPreHelper: SharedPreHelper = SharedPreHelper(context)
    override val gson: Gson
        get() {
            return GsonFactory.gson
        }

    /**
     * Messages of up to 3072 characters go out in one call. For longer ones, each pass logs the
     * first 3072 characters and strips that text from what is left, and the final remainder is
     * logged last. A 7000-character message of varied text therefore comes out as 3072, 3072 and
     * 856 characters.
     */
    override fun log(message: String) {
        if (message.length <= 3072) {
            LogUtil.d(javaClass.simpleName, message)
        } else {
            var longMsg = message
            while (longMsg.length > 3072) {
                val temp = longMsg.substring(0, 3072)
                longMsg = longMsg.replace(temp, "")
                LogUtil.d(javaClass.simpleName, temp)
            }
            LogUtil.d(javaClass.simpleName, longMsg)
        }
    }

    /**
     * A String tag is used as it is; any other object is replaced by its class's simple name, so
     * log(this, msg) is tagged with the caller's class.
     */
    override fun log(tag: Any, message: String) {
        val newTag = if (tag is String) {
            tag
        } else {
            tag.javaClass.simpleName
        }

        if (message.length <= 3072) {
            LogUtil.d(newTag, message)
        } else {
            var longMsg = message
            while (longMsg.length > 3072) {
                val temp = longMsg.substring(0, 3072)
                longMsg = longMsg.replace(temp, "")
                LogUtil.d(newTag, temp)
            }
            LogUtil.d(newTag, longMsg)
        }
    }

    override fun speak(message: String) {
        TTSManager.getDefault().speak(message)
    }

    override fun speakAndSound(message: String, soundEffectId: Int) {
        speak(message)
        sound(soundEffectId)
    }

    override fun sound(soundEffectId: Int) {
        SoundEffectUtil.play(soundEffectId)
    }

    override fun showToast(message: String) {
        toast(message, false)
    }

    /**
     * showToast always takes the long branch. Toast must be created on a thread that has a Looper.
     */
    override fun toast(message: String, isShort: Boolean) {
        if (isShort) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Both post to uiHelper's handler, so the runnable runs on whatever thread that handler's
     * looper serves. time is in milliseconds.
     */
    override fun runDelay(runnable: Runnable, time: Long) {
        uiHelper.handler.postDelayed(runnable, time)
    }

    override fun runOnMainThread(runnable: Runnable) {
        uiHelper.handler.post(runnable)
    }
}
