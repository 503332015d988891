/*
 * Binds each Device to a picker row and looks up its display details by the device's type in a map
 * of UI profiles. common() builds an adapter preloaded with every profile in
 * DeviceUIProfiles.profiles. A matching profile supplies the model name and an online or offline
 * icon. An unknown type gets a blank type label and the generic unknown-device icons.
 */
package com.xa.xdk.device

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xa.xdk.R
import com.xa.xdk.device.profile.DeviceUIProfile
import com.xa.xdk.device.profile.DeviceUIProfiles
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.common.provider.device.Device

class DevicePickerAdapter : XAdapter<Device, RVHolder>(R.layout.xdk_device_picker_item) {

    companion object {
        fun common(): DevicePickerAdapter {
            val adapter = DevicePickerAdapter()
            for ((_, profile) in DeviceUIProfiles.profiles) {
                adapter.registerProfile(profile)
            }
            return adapter
        }
    }

    val hashMap = HashMap<Int, DeviceUIProfile>()

    /**
     * Profiles are keyed by type, so registering a second profile with the same type replaces the
     * first.
     */
    fun registerProfile(profile: DeviceUIProfile) {
        hashMap[profile.type] = profile
    }

    override fun fillData(rvHolder: RVHolder, position: Int, model: Device?) {
        // For a null item the method returns at once, so the recycled row keeps whatever its views
        // last showed.
        model ?: return
        val nameView = rvHolder.getView<TextView>(R.id.tv_name)
        val typeView = rvHolder.getView<TextView>(R.id.tv_type)
        val summeryView = rvHolder.getView<TextView>(R.id.tv_summary)
        val iconView = rvHolder.getView<ImageView>(R.id.iv_icon)
        val cornerMarkView = rvHolder.getView<ImageView>(R.id.iv_corner_mark)
        nameView.text = model.name
        val profile = hashMap[model.type]
        if (profile != null) {
            typeView.text = profile.modelName
            summeryView.text = ""
            iconView.setImageResource(
                if (model.online) profile.icon else profile.offlineIcon
            )
            cornerMarkView.visibility = View.GONE
        } else {
            typeView.text = ""
            summeryView.text = ""
            iconView.setImageResource(
                if (model.online) R.drawable.base_ic_device_unknown else R.drawable.base_ic_device_unknown_offline
            )
            cornerMarkView.visibility = View.GONE
        }
        // Both branches blank the summary first, but this line then sets it to the device's own
        // summary in every case.
        summeryView.text = model.summary
    }
}
