/*
 * Parcelable with hand-written writing and reading; both sides use the order id then name, and
 * that order must stay matched or a read mixes the values.
 */
package com.ralranix.deviceactivation.network.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One administrative area (province, city or county) as the address service and provice.json give it.
 */
@Keep
class AreaInfo(
    var id: Int = 0,
    var name: String = ""
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun toString(): String = "AreaInfo(id=$id, name='$name')"

    companion object CREATOR : Parcelable.Creator<AreaInfo> {
        override fun createFromParcel(parcel: Parcel): AreaInfo {
            // A null name reads back as an empty string.
            return AreaInfo(parcel.readInt(), parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<AreaInfo?> = arrayOfNulls(size)
    }
}
