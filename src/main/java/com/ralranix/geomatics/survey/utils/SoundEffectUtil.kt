/*
 * Plays short sound effects from raw resources through a shared SoundPool and can raise the music
 * stream volume when it is muted. init must run before play or tuneVolume, because both use state
 * it sets up. It builds the pool, loads each resource and records the pool's sample id under the
 * matching effect constant. play looks up that sample id, so unknown or unloaded effects do
 * nothing.
 */
package com.ralranix.geomatics.survey.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.util.SparseIntArray

import com.ralranix.geomatics.survey.R

object SoundEffectUtil {

    const val SUCCESS = 1
    const val FAILURE = 2
    const val NOTIFY = 3
    const val WARNING = 4
    const val DANGEROUS = 5

    /**
     * Set only in init; calling tuneVolume before init throws because the property is still
     * uninitialised.
     */
    private lateinit var audioManager: AudioManager
    private var mPool: SoundPool? = null
    /**
     * Keys are the effect constants above and values are SoundPool sample ids, not resource ids.
     */
    private val mArray = SparseIntArray()//音效id和资源文件id的对应数组

    //初始化加载音效
    fun init(context: Context) {
        //获取音频管理者
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The builder API is used on Lollipop and later; older versions fall back to the
        // stream-type constructor.
        mPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val builder = SoundPool.Builder()
            //设置最大音轨
            builder.setMaxStreams(2)
            //设置对应的属性
            val aBuilder = AudioAttributes.Builder()
            aBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
            val attributes = aBuilder.build()
            builder.setAudioAttributes(attributes)
            //生成实体类
            builder.build()
        } else {
            //指定最大音轨数量 指定流的类型  指定音频质量
            SoundPool(5, AudioManager.STREAM_MUSIC, 0)
        }
        //加载所有的音效
        val sparseIntArray = SparseIntArray()
        sparseIntArray.put(SUCCESS, R.raw.se_success)
        sparseIntArray.put(FAILURE, R.raw.se_failure)
        sparseIntArray.put(NOTIFY, R.raw.se_notify)
        sparseIntArray.put(WARNING, R.raw.se_warning)
        sparseIntArray.put(DANGEROUS, R.raw.se_dangerous)
        val size = sparseIntArray.size()
        for (i in 0 until size) {
            val soundId = sparseIntArray.keyAt(i)
            if (soundId >= 0) {
                val resId = sparseIntArray.get(soundId)
                if (resId != 0) { //加载资源文件 返回音效id
                    // SoundPool.load returns a sample id at once while decoding continues in the
                    // background.
                    mArray.put(soundId, mPool!!.load(context, resId, 1))
                }
            }
        }
    }

    //外部调用播放音效
    fun play(soundEffectId: Int) { //播放音效，如果不存在则直接返回
        // SparseIntArray.get returns 0 for a missing key, which is why 0 means "no such effect".
        val resId = mArray.get(soundEffectId)
        if (resId == 0) return
        // Full left and right volume, priority 1, no looping and normal playback rate.
        mPool!!.play(resId, 1f, 1f, 1, 0, 1f)
    }

    //调整音频管理器的配置，使得增加音效正常
    fun tuneVolume() { //获取当前码数
        val currentValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The stream is only changed when it is at zero; any non-zero volume is left untouched.
        if (currentValue == 0) {
            //如果丢失码数设置为最大值
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxValue, 0)
        }
    }
}
