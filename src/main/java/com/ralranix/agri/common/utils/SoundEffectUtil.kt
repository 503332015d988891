/*
 * Plays short sound effects keyed by the SUCCESS through DANGEROUS codes. init must run first: it
 * stores the AudioManager, builds the SoundPool, and loads each raw resource, recording the pool's
 * sample id under its code in mArray. play looks up that sample id, and tuneVolume adjusts the
 * music stream. If play runs before init, it does nothing because mArray is still empty. If
 * tuneVolume runs before init, it throws because audioManager is uninitialized.
 */
package com.ralranix.agri.common.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.util.SparseIntArray
import com.xa.xdk.R

/**
 * 音效
 */
object SoundEffectUtil {
    /**
     * 成功
     */
    const val SUCCESS = 1

    /**
     * 失败
     */
    const val FAILURE = 2

    /**
     * 提醒
     */
    const val NOTIFY = 3

    /**
     * 警告
     */
    const val WARNING = 4

    /**
     * 严重
     */
    const val DANGEROUS = 5

    private var mPool: SoundPool? = null
    private val mArray = SparseIntArray()
    private lateinit var audioManager: AudioManager

    fun init(context: Context) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // API 21 and later use the builder with at most two concurrent streams, and older versions
        // use the legacy constructor with five.
        mPool = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                SoundPool.Builder()
                    .setMaxStreams(2)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build()
                    )
                    .build()
            }
            else -> SoundPool(5, AudioManager.STREAM_MUSIC, 0)
        }

        val array = SparseIntArray().apply {
            put(SUCCESS, R.raw.se_success)
            put(FAILURE, R.raw.se_failure)
            put(NOTIFY, R.raw.se_notify)
            put(WARNING, R.raw.se_warning)
            put(DANGEROUS, R.raw.se_dangerous)
        }

        val size = array.size()
        for (index in 0 until size) {
            val key = array.keyAt(index)
            // Skips negative codes and zero resource ids, because zero is what SparseIntArray.get
            // returns for a missing entry.
            if (key < 0) continue
            val resId = array.get(key)
            if (resId == 0) continue

            // SoundPool loads samples asynchronously, so a play issued before loading finishes may
            // make no sound. The stored value is the pool's sample id, not the resource id.
            mArray.put(key, mPool!!.load(context, resId, 1))
        }
    }

    fun play(soundEffectId: Int) {
        val id = mArray.get(soundEffectId)
        // SparseIntArray.get returns 0 for an unregistered code, so play returns early, e.g.
        // play(9) does nothing.
        if (id == 0) return

        // Plays at full left and right volume, priority 1, with no loop (0) and normal rate 1.0.
        mPool!!.play(id, 1.0f, 1.0f, 1, 0, 1.0f)
    }

    // 静音时将音量调到最大
    fun tuneVolume() {
        val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Only a stream at 0 is changed, and any nonzero volume is left alone. Flag 0 changes the
        // volume without showing the system volume UI.
        if (current == 0)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0)
    }
}
