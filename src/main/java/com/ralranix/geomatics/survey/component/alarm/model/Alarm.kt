/*
 * Describes one alarm and sends it as a broadcast. Each builder method stores its field and, when
 * that output is switched on, ORs the matching bit into action. post puts the object into an
 * Intent extra, and AlarmBroadcastReceiver reads action to decide whether to speak or vibrate. The
 * Parcel read and write orders must match for the object to cross the broadcast intact.
 */
package com.ralranix.geomatics.survey.component.alarm.model

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

/**
 *报警信息
 *
 */
class Alarm() : Parcelable {

    /**
     * 语音文字
     */
    var message: String? = null

    /**
     *震动 0不启动/>0启动
     */
    var vibrate: Int = 0

    /**
     * 音效 0不启动/>0启动
     */
    var sound: Int = 0

    /**
     * 执行 Alarm.SPEAK = 0x01;Alarm.VIBRATE = 0x02;Alarm.SOUND = 0x03
     */
    var action = 0

    /**
     * Fields are read in the same order writeToParcel writes them; changing one side alone
     * misreads every field after it.
     */
    constructor(parcel: Parcel) : this() {
        action = parcel.readInt()
        message = parcel.readString()
        vibrate = parcel.readInt()
        sound = parcel.readInt()
    }

    /**
     * 播报
     *
     * @param message 语音文字
     * @return Alarm
     */
    fun message(message: String): Alarm {
        this.message = message
        // Speech is switched on whenever this is called, whatever text it is given.
        this.action = this.action or SPEAK
        return this
    }

    /**
     * 震动
     *
     * @param vibrate 0不启动/>0启动
     * @return Alarm
     */
    fun vibrate(vibrate: Int): Alarm {
        this.vibrate = vibrate
        // A value of 0 or less stores the number but leaves action unchanged, so a VIBRATE bit set
        // by an earlier call stays set.
        if (vibrate > 0) {
            this.action = this.action or VIBRATE
        }
        return this
    }

    /**
     * 警示音
     *
     * @param sound 0不启动/>0启动
     * @return Alarm
     */
    fun sound(sound: Int): Alarm {
        this.sound = sound
        if (sound > 0) {
            this.action = this.action or SOUND
        }
        return this
    }

    /**
     * 发送Alarm
     *
     * @param context 上下文
     */
    fun post(context: Context?) {
        context ?: return
        // The intent names no package and is matched only by INTENT_ACTION against the filter that
        // UavProblemCheckManager.start registers.
        val intent = Intent(INTENT_ACTION)
            .putExtra(EXTRA_ALARM, this)
        context.sendBroadcast(intent)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(action)
        parcel.writeString(message)
        parcel.writeInt(vibrate)
        parcel.writeInt(sound)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * 常量
     *
     */
    companion object CREATOR : Parcelable.Creator<Alarm> {
        // Alarm intent action
        const val INTENT_ACTION = "com.ralranix.geomatics.intent.action.ALARM"

        // Alarm extra
        const val EXTRA_ALARM = "Alarm"

        // 播放声音
        const val SPEAK = 1 shl 0

        // 震动
        const val VIBRATE = 1 shl 1

        // 播放音效
        const val SOUND = 1 shl 0 or (1 shl 1)

        override fun createFromParcel(parcel: Parcel): Alarm {
            return Alarm(parcel)
        }

        override fun newArray(size: Int): Array<Alarm?> {
            return arrayOfNulls(size)
        }
    }
}
