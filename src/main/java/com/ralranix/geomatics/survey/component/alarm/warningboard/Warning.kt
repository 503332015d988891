/*
 * Carries one warning (an identifying key, a message, a level and a group id) between components
 * as a Parcelable broadcast extra. The chainable setters fill in an instance, and postAdd or
 * postRemove then broadcasts it under EXTRA_WARNING with the put or remove action.
 * WarningGroupManager's receiver picks it up. The parcel constructor and writeToParcel must keep
 * the same field order.
 */
package com.ralranix.geomatics.survey.component.alarm.warningboard

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class Warning() : Parcelable {

    /**
     * Identifies the warning within its group; WarningGroup ignores a warning whose key is null,
     * both when adding and when removing.
     */
    var key: String? = null

    /**
     * 消息内容
     */
    var message: String? = null

    /**
     * 等级
     */
    var type = 0

    /**
     * 分组
     */
    var groupId = 0

    /**
     * Each setter assigns its field and returns this, so calls can be chained before postAdd or
     * postRemove.
     */
    fun key(key: String): Warning {
        this.key = key

        return this
    }

    fun message(message: String): Warning {
        this.message = message

        return this
    }

    fun type(type: Int): Warning {
        this.type = type

        return this
    }

    fun groupId(groupId: Int): Warning {
        this.groupId = groupId

        return this
    }

    /**
     * Reads key, message, type and groupId in exactly the order writeToParcel writes them;
     * reordering one side alone would swap values between fields.
     */
    constructor(parcel: Parcel) : this() {
        key = parcel.readString()
        message = parcel.readString()
        type = parcel.readInt()
        groupId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(message)
        parcel.writeInt(type)
        parcel.writeInt(groupId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Does nothing on a null context; otherwise the warning travels as a parcelled extra, so the
     * receiver gets a rebuilt copy rather than this instance.
     */
    fun postAdd(context: Context?) {
        if (context == null) return
        val putIntent = Intent(INTENT_ACTION_PUT).putExtra(EXTRA_WARNING, this)
        context.sendBroadcast(putIntent)
    }

    /**
     * The receiving side finds the entry by groupId and key only, so a Warning carrying just those
     * two fields is enough to remove it.
     */
    fun postRemove(context: Context?) {
        if (context == null) return
        val putIntent = Intent(INTENT_ACTION_REMOVE).putExtra(EXTRA_WARNING, this)
        context.sendBroadcast(putIntent)
    }

    /**
     * Named CREATOR because Parcelable looks up that field to rebuild instances; it also holds the
     * action and extra names that sender and receiver must share.
     */
    companion object CREATOR : Parcelable.Creator<Warning> {

        const val INTENT_ACTION_PUT = "com.ralranix.geomatics.intent.action.WARNING_ADD"
        const val INTENT_ACTION_REMOVE = "com.ralranix.geomatics.intent.action.WARNING_REMOVE"

        const val EXTRA_WARNING = "Warning"

        override fun createFromParcel(parcel: Parcel): Warning {
            return Warning(parcel)
        }

        override fun newArray(size: Int): Array<Warning?> {
            return arrayOfNulls(size)
        }
    }
}
