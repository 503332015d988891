/*
 * Carries one device's details (permission flags, role flags, names, URLs and numeric codes) and
 * makes them passable between Android components as a Parcelable. writeToParcel flattens the
 * properties in declaration order, and the nested Creator rebuilds an instance by reading them
 * back positionally, so the two sequences must stay aligned. Booleans travel as ints: 1 for true,
 * 0 for false.
 */
package com.ralranix.deviceactivation.network.bean

import android.os.Parcel
import android.os.Parcelable

data class DeviceDetailBean(
    val could_lock: Boolean,
    val could_log: Boolean,
    val could_setting: Boolean,
    val could_xcare: Boolean,
    val is_manager: Boolean,
    val is_ower: Boolean,
    val is_user: Boolean,
    val lock: Boolean,
    val log_url: String,
    val manager: String,
    val model_name: String,
    val name: String,
    val owner: String,
    val pic: String,
    val serial_number: String,
    val type: Int,
    val user: String,
    val xcare: Int,
    val xcare_bag: Boolean,
    val xcare_guid: String,
    val xcare_uav: Boolean
) : Parcelable{

    /**
     * Adding, removing or reordering a property needs the same change here and in
     * createFromParcel, or later values shift into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (could_lock) 1 else 0)
        parcel.writeInt(if (could_log) 1 else 0)
        parcel.writeInt(if (could_setting) 1 else 0)
        parcel.writeInt(if (could_xcare) 1 else 0)
        parcel.writeInt(if (is_manager) 1 else 0)
        parcel.writeInt(if (is_ower) 1 else 0)
        parcel.writeInt(if (is_user) 1 else 0)
        parcel.writeInt(if (lock) 1 else 0)
        parcel.writeString(log_url)
        parcel.writeString(manager)
        parcel.writeString(model_name)
        parcel.writeString(name)
        parcel.writeString(owner)
        parcel.writeString(pic)
        parcel.writeString(serial_number)
        // type sits between serial_number and user rather than with the other ints, and the reader
        // mirrors this exact position.
        parcel.writeInt(type)
        parcel.writeString(user)
        parcel.writeInt(xcare)
        parcel.writeInt(if (xcare_bag) 1 else 0)
        parcel.writeString(xcare_guid)
        parcel.writeInt(if (xcare_uav) 1 else 0)
    }

    /**
     * Returns 0 because no property holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<DeviceDetailBean> {
        // Fields are read in the same order writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): DeviceDetailBean {
            // Any nonzero int decodes to true. Each !! throws if the parcel holds a null string
            // where a non-null property is expected.
            return DeviceDetailBean(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DeviceDetailBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceDetailBean> = Creator()
    }
}
