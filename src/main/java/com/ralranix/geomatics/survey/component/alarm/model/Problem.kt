/*
 * Models one tracked condition with an id, a category, a level and a state: none, occurring,
 * persisting or gone. Setting state stamps updateAt with the current time. hasProblem is true only
 * while the state is occurring or persisting. Equality and hashing use id alone, so ProblemRepo
 * and hash-based collections treat two instances with the same id as one problem, whatever their
 * other fields hold.
 */
package com.ralranix.geomatics.survey.component.alarm.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 表示一个状态的类
 *
 */
class Problem() :Parcelable{

    /**
     * Problem id唯一
     *
     */
    var id: String? = null

    /**
     * 分类
     */
    var category = 0

    /**
     *  Messages可变
     */
    var message: String? = null

    /**
     * 报警级别
     */
    var level = 0

    /**
     *状态 STATE_NONE = 0; STATE_OCCUR = 1; STATE_PERSISTS = 2; STATE_AWAY = 3;
     */
    var state = STATE_NONE
        set(value) {
            field = value
            // The time is stamped on every assignment, even when the new state equals the old one.
            this.updateAt = System.currentTimeMillis()
        }

    /**
     * 更新时间
     */
    var updateAt: Long = 0

    /**
     * 是否可用
     */
    var enabled: Boolean = true

    /**
     * Parcelable
     *
     * @param parcel parcel
     */
    constructor(parcel: Parcel) : this() {
        // id is read first, matching the write order in writeToParcel.
        id = parcel.readString()
        category = parcel.readInt()
        message = parcel.readString()
        level = parcel.readInt()
        // state must be read before updateAt: its setter stamps the current time, and the next
        // line then restores the time that was written.
        state = parcel.readInt()
        updateAt = parcel.readLong()
        // Any nonzero byte reads as enabled; writeToParcel writes only 1 or 0.
        enabled = parcel.readByte() != 0.toByte()
    }

    /**
     * 构造
     *
     * @param id
     */
    constructor(id: String) : this(id, 0, null)

    /**
     * 构造
     *
     * @param id
     * @param category
     */
    constructor(id: String, category: Int) : this(id, category, null)

    /**
     * 构造
     *
     * @param id
     * @param category
     * @param message
     */
    constructor(id: String, category: Int, message: String?) : this() {
        this.id = id
        this.category = category
        this.message = message
    }

    /**
     * 是否有问题发生 <p>STATE_OCCUR || STATE_PERSISTS.
     *
     */
    fun hasProblem(): Boolean {
        // STATE_NONE and STATE_AWAY both count as no problem.
        return (state == STATE_OCCUR
                || state == STATE_PERSISTS)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Because this compares javaClass instead of using is, a subclass instance never equals a
        // plain Problem.
        if (other == null || javaClass != other.javaClass) return false

        val problem = other as Problem
        return id == problem.id
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, which agrees with equals treating two null ids as equal.
        return id?.hashCode() ?: 0
    }

    /**
     * 常量
     *
     */
    companion object CREATOR : Parcelable.Creator<Problem> {
        const val LEVEL_NOTHING = 0
        const val LEVEL_WARNING = 1
        const val LEVEL_CRITICAL = 2
        const val STATE_NONE = 0
        const val STATE_OCCUR = 1
        const val STATE_PERSISTS = 2
        const val STATE_AWAY = 3

        override fun createFromParcel(parcel: Parcel): Problem {
            return Problem(parcel)
        }

        override fun newArray(size: Int): Array<Problem?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(category)
        parcel.writeString(message)
        parcel.writeInt(level)
        parcel.writeInt(state)
        parcel.writeLong(updateAt)
        parcel.writeByte(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
