/*
 * Holds a scanned device's model, serial number and its activation, xcare and safeguard codes,
 * texts and flags, and passes it between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must keep one field order, since a Parcel is read back strictly in the
 * order it was written. Booleans travel as ints, and the type value drives the series helpers.
 */
package com.ralranix.deviceactivation.network.bean

import android.os.Parcel
import android.os.Parcelable

data class DeviceScanBean(
    var flag: Int,
    var pic: String,
    var type: Int,
    var model_name: String,
    var serial_number: String,
    var key: Boolean,
    var activate_code: String,
    var xcare_code: String,
    var xcare_intro: String,
    var safeguard_code: String,
    var safeguard_intro: String,
    var could_xcare: Boolean,
    var could_safeguard: Boolean,
    var tips: String,
    var extras_safeguard: Boolean,
) : Parcelable {

    /**
     * Lists every constructor property by hand, so a new property must also be added here to show
     * up.
     */
    override fun toString(): String {
        return "DeviceScanBean(flag=$flag, pic='$pic', type=$type, model_name='$model_name', serial_number='$serial_number', key=$key, activate_code='$activate_code', xcare_code='$xcare_code', xcare_intro='$xcare_intro', safeguard_code='$safeguard_code', safeguard_intro='$safeguard_intro', could_xcare=$could_xcare, could_safeguard=$could_safeguard, tips='$tips', extras_safeguard=$extras_safeguard)"
    }

    /**
     * 是否是P系列设备
     */
    fun isPSerial() = type == 1

    /**
     * 是否是C系列设备
     */
    fun isCSerial() = type == 2

    /**
     * 是否是保险设备
     */
    fun isSafeGuard() = tips.isNotEmpty()

    /**
     * Order must match createFromParcel exactly; reordering or dropping one write shifts every
     * value read after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(flag)
        parcel.writeString(pic)
        parcel.writeInt(type)
        parcel.writeString(model_name)
        parcel.writeString(serial_number)
        // true is written as 1 and false as 0; the reader maps any nonzero int back to true.
        parcel.writeInt(if (key) 1 else 0)
        parcel.writeString(activate_code)
        parcel.writeString(xcare_code)
        parcel.writeString(xcare_intro)
        parcel.writeString(safeguard_code)
        parcel.writeString(safeguard_intro)
        parcel.writeInt(if (could_xcare) 1 else 0)
        parcel.writeInt(if (could_safeguard) 1 else 0)
        parcel.writeString(tips)
        parcel.writeInt(if (extras_safeguard) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where the Android framework looks for it
         * when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceScanBean> =
            object : Parcelable.Creator<DeviceScanBean> {
                override fun createFromParcel(parcel: Parcel): DeviceScanBean {
                    // Each !! holds because every written string came from a non-null property.
                    return DeviceScanBean(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<DeviceScanBean?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
