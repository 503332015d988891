/*
 * Can be written to a Parcel by hand-written code, so writeToParcel and createFromParcel must keep
 * the same field order: six strings, the default flag as an int, area, then area_info. A new field
 * has to be added at the same position on both sides, or every later value is read into the wrong
 * field.
 */
package com.ralranix.deviceactivation.network.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * A receiving address of the user. An empty guid marks an address not yet saved; area is the id of
 * the deepest chosen area and area_info that area itself (absent on some server records).
 */
@Keep
class AddressBean(
    var guid: String = "",
    var name: String = "",
    var area_name: String = "",
    var area_address: String = "",
    var phone: String = "",
    var postcode: String = "",
    var default: Boolean = false,
    var area: Int = 0,
    var area_info: AreaInfo? = null
) : Parcelable {

    /**
     * 0 declares that the contents hold no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(name)
        parcel.writeString(area_name)
        parcel.writeString(area_address)
        parcel.writeString(phone)
        parcel.writeString(postcode)
        // default is written as 1 or 0, and readInt() != 0 turns it back into a Boolean.
        parcel.writeInt(if (default) 1 else 0)
        parcel.writeInt(area)
        // A null area_info is written as a null marker and read back as null.
        parcel.writeParcelable(area_info, flags)
    }

    override fun toString(): String {
        return "AddressBean(guid='$guid', name='$name', area_name='$area_name', area_address='$area_address', phone='$phone', postcode='$postcode', default=$default, area=$area, area_info=$area_info)"
    }

    /**
     * The companion is named CREATOR so it compiles to the static CREATOR field that Parcelable
     * reading looks for.
     */
    companion object CREATOR : Parcelable.Creator<AddressBean> {
        override fun createFromParcel(parcel: Parcel): AddressBean {
            // A null string reads back as empty, in line with the non-null defaults.
            return AddressBean(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readParcelable(AreaInfo::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<AddressBean?> = arrayOfNulls(size)
    }
}
