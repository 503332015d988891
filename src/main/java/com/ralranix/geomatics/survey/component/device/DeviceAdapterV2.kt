/*
 * Binds a mixed list of plain-string and TitleBean headers, Uav objects, paired Device entries and
 * DiscoveryDevice entries into one selectable list adapter. A multi-type delegate maps each item's
 * runtime class to a view type and layout, and bind tests the same classes again to fill the name,
 * type, serial, address, icon and deploy views. Device and DiscoveryDevice rows share the numeric
 * type codes that getTypeName, getDeviceIcon and getDiscoveryDeviceIcon translate into labels and
 * icons. RTK rows add work mode and fix mode to their type label.
 */
package com.ralranix.geomatics.survey.component.device

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.ralranix.agri.base.adapter.AbstractSelectAdapter
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.session.protocol.dls.model.PSeriesUavDescription
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.dls.model.XStationDescription
import com.ralranix.agri.operation.session.protocol.xlinkhs.MeshAddress
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.device.model.DiscoveryDevice
import com.ralranix.geomatics.survey.component.device.model.TitleBean
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

class DeviceAdapterV2 : AbstractSelectAdapter<Any>(R.layout.geosurvey_item_device) {
    companion object {
        /**
         * Both String and TitleBean items fall through to TYPE_TITLE, because any class other than
         * Uav, Device or DiscoveryDevice is treated as a title.
         */
        const val TYPE_TITLE = 1
        const val TYPE_UAV = 2
        const val TYPE_PAIRED_DEVICE = 3
        const val TYPE_DESCOVERY_DEVICE = 4
    }

    init {
        multiTypeDelegate = object : MultiTypeDelegate<Any>() {
            // The branches are tested in order and the first match wins, so Uav is checked before
            // Device.
            override fun getItemType(t: Any): Int {
                return when (t) {
                    is Uav -> TYPE_UAV
                    is Device -> TYPE_PAIRED_DEVICE
                    is DiscoveryDevice -> TYPE_DESCOVERY_DEVICE
                    else -> TYPE_TITLE
                }
            }
        }

        // The three non-title types share one item layout, so every non-title branch of bind
        // writes into the same set of view ids.
        multiTypeDelegate.registerItemType(TYPE_TITLE, R.layout.geosurvey_item_device_title)
            .registerItemType(TYPE_UAV, R.layout.geosurvey_item_device)
            .registerItemType(TYPE_PAIRED_DEVICE, R.layout.geosurvey_item_device)
            .registerItemType(TYPE_DESCOVERY_DEVICE, R.layout.geosurvey_item_device)
    }

    override fun bind(viewHolder: BaseViewHolder, item: Any, isSelected: Boolean) {
        // A plain string gives a fixed header whose refresh button is INVISIBLE, so it still takes
        // up space. A TitleBean header shows the button and registers it for the adapter's
        // child-click callback.
        if (item is String) {
            viewHolder.setText(R.id.tv_title, item)
                .setVisible(R.id.btn_refresh, false)
        } else if (item is TitleBean) {
            viewHolder.setText(R.id.tv_title, item.title)
                .setVisible(R.id.btn_refresh, true)
                .addOnClickListener(R.id.btn_refresh)
        } else if (item is Uav) {
            // The Uav icon depends only on online state. The deploy button's background and text
            // both follow the deployed flag.
            val icon = when (item.isOnLine) {
                true -> R.mipmap.ic_xmission_64_online
                false -> R.mipmap.ic_xmission_64_offline
            }
            val address = "${item.localEndpoint}"
            viewHolder.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_sn, "SN: ${item.sn}")
                .setBackgroundRes(
                    R.id.tv_deploy,
                    if (item.deployed) R.drawable.base_selector_round_button_primary else R.drawable.base_selector_round_button_primary_gray
                )
                .setText(
                    R.id.tv_deploy,
                    if (item.deployed) Res.getString(R.string.devices_discovery_uav_in_use) else Res.getString(
                        R.string.devices_discovery_uav_click_to_use
                    )
                )
                .setImageResource(R.id.iv_icon, icon)
            viewHolder.setText(R.id.tv_address, address)
        } else if (item is Device) {
            // Types 1, 2, 8, 65544 and 0x1004 to 0x1006 show the device's own name. Type 16 and
            // unknown codes show the type label instead, so those two branches give the same
            // result.
            val name: String = when (item.type) {
                1, 2, 8, 65544, 0x1004, 0x1005, 0x1006 -> {
                    item.name
                }
                16 -> {
                    getTypeName(item.type)
                }
                else -> {
                    getTypeName(item.type)
                }
            }

            var typeName = getTypeName(item.type)
            // Only type 8 that carries an RTKDescription under the "rtk" tag gets the extended
            // label. For example, fixMode 4 yields "label · work mode · FIX". Type 65544 keeps the
            // plain label.
            if (item.type == 8) {
                val rtkDescription = item.tags["rtk"] as? RTKDescription
                rtkDescription?.let {
                    typeName =
                        "$typeName  \u00B7  ${Res.getRTKDeviceWorkModeString(it.workMode)}  \u00B7  ${
                            getRTKDeviceFixModeString(it.fixMode)
                        }"
                }
            }
            // An empty serial leaves the SN field blank rather than showing a bare "SN".
            val sn = if (item.sn.isEmpty()) {
                ""
            } else {
                "SN ${item.sn}"
            }
            // Type 65544 addresses are decoded as UTF-8 text. Any other address of exactly four
            // bytes is formatted as a MeshAddress, and everything else falls back to UTF-8 text.
            val deviceAddress: String = if (item.type == 65544) {
                item.address.toString(Charsets.UTF_8)
            } else if (item.address.isNotEmpty() && item.address.size == 4) {
                MeshAddress(item.address).toString()
            } else {
                item.address.toString(Charsets.UTF_8)
            }


            // The deployed state is read from the Uav stored under the "uav" tag, and only for
            // types 1 and 2. Every other type counts as not deployed.
            val deployed = if (item.type == 1 || item.type == 2) {
                (item.tags["uav"] as? Uav)?.deployed ?: false
            } else {
                false
            }

            // setVisible toggles VISIBLE and INVISIBLE, while setGone(false) removes the view from
            // layout, so the sub-icon takes up space only for type 65544.
            if (item.type == 65544) {
                viewHolder.setVisible(R.id.iv_sub_icon, true)
            } else {
                viewHolder.setGone(R.id.iv_sub_icon, false)
            }

            // An unknown type makes getDeviceIcon return 0, which is passed straight to
            // setImageResource.
            viewHolder.setImageResource(R.id.iv_icon, getDeviceIcon(item.type, item.online))
                .setText(R.id.tv_name, name)
                .setText(R.id.tv_type, typeName)
                .setText(R.id.tv_sn, sn)
                .setGone(R.id.tv_deploy, when {
                    // The deploy button is shown for types 1 and 2. For other types it follows
                    // deployed, which is always false for them, so the button is hidden.
                    item.type == 2 || item.type == 1 -> true
                    else -> deployed
                })
                .setBackgroundRes(
                    R.id.tv_deploy,
                    if (deployed) R.drawable.base_selector_round_button_primary else R.drawable.base_selector_round_button_primary_gray
                )
                .setText(
                    R.id.tv_deploy,
                    if (deployed) Res.getString(R.string.devices_discovery_uav_in_use) else Res.getString(
                        R.string.devices_discovery_uav_click_to_use
                    )
                )
            viewHolder.setText(R.id.tv_address, deviceAddress)
        } else if (item is DiscoveryDevice) {
            val description = item.description

            // If the description is none of the three handled classes, name and serial stay empty
            // and only the type label and address are filled.
            var name = ""
            var sn = ""

            var typeName = getTypeName(item.deviceType)

            // Same address rule as for paired devices: 65544 as text, four bytes as a mesh
            // address, otherwise text.
            val deviceAddress = if (item.deviceType == 65544) {
                item.ip.toString(Charsets.UTF_8)
            } else if (item.ip.isNotEmpty() && item.ip.size == 4) {
                MeshAddress(item.ip).toString()
            } else {
                item.ip.toString(Charsets.UTF_8)
            }

            when (description) {
                is PSeriesUavDescription -> {
                    name = description.name ?: ""
                    description.sn?.let {
                        // The whole string is uppercased, so the "SN " prefix is unchanged and a
                        // serial "ab12" becomes "SN AB12".
                        sn = "SN $it".toUpperCase()
                    }
                }
                is RTKDescription -> {
                    // DeviceUtils builds the display name and serial from the raw RTK description
                    // fields, and snLength is passed along with the serial.
                    name = DeviceUtils.getRTKName(description.name)
                    // Only type 8 shows a serial. Bluetooth RTK type 65544 leaves it empty.
                    if (item.deviceType == 8) {
                        sn = "SN ${DeviceUtils.getRTKSn(description.sn, description.snLength).toUpperCase()}"
                    }

                    typeName =
                        "$typeName  \u00B7  ${Res.getRTKDeviceWorkModeString(description.workMode)}  \u00B7  ${
                            getRTKDeviceFixModeString(description.fixMode)
                        }"

                }
                is XStationDescription -> {
                    // XStation rows use the type label as their name and show no serial.
                    name = getTypeName(item.deviceType)
                }
            }

            viewHolder.setText(R.id.tv_name, name)
                .setText(R.id.tv_type, typeName)
                .setText(R.id.tv_sn, sn)
                .setImageResource(R.id.iv_icon, getDiscoveryDeviceIcon(item.deviceType))
            viewHolder.setText(R.id.tv_address, deviceAddress)
        }
    }

    /**
     * Maps the RTK fix-mode codes 0 to 4 to fixed labels. Any other code keeps its number, so 7
     * gives "NONE(7)".
     */
    private fun getRTKDeviceFixModeString(fixMode: Int): String {
        return when (fixMode) {
            0 -> "NONE"
            1 -> "SINGLE"
            2 -> "FLOAT"
            3 -> "RTK"
            4 -> "FIX"
            else -> "NONE($fixMode)"
        }
    }

    /**
     * Translates the shared type codes into display labels. Codes 0x1004 to 0x1006 use fixed text,
     * and an unknown code is appended to the unknown string, so 300 gives that string followed by
     * "300".
     */
    private fun getTypeName(type: Int): String {
        return when (type) {
            1, 2 -> Res.getString(R.string.devices_discovery_c_type_uav)
            8 -> Res.getString(R.string.devices_discovery_rtk_device_type)
            65544 -> Res.getString(R.string.devices_discovery_rtk_bt_device_type)
            16 -> Res.getString(R.string.devices_discovery_xstation_device_type)
            0x1004 -> "ACB"
            0x1005 -> "ACS1"
            0x1006 -> "ACS2"
            else -> Res.getString(R.string.unknown) + type
        }
    }

    /**
     * Picks the online or offline icon set for a paired device. Types 8 and 65544 share the RTK
     * icon, and unknown types return 0.
     */
    private fun getDeviceIcon(type: Int, online: Boolean): Int {
        return if (online) {
            when (type) {
                1, 2 -> R.mipmap.ic_xmission_64_online
                8, 65544 -> R.drawable.base_ic_device_rtk
                16 -> R.drawable.base_ic_device_xstation
                0x1004 -> R.drawable.base_ic_device_acb
                0x1005 -> R.drawable.base_ic_device_acs
                0x1006 -> R.mipmap.ic_acs2_big_online
                else -> 0
            }
        } else {
            when (type) {
                1, 2 -> R.mipmap.ic_xmission_64_offline
                8, 65544 -> R.drawable.base_ic_device_rtk_offline
                16 -> R.drawable.base_ic_device_xstation_offline
                0x1004 -> R.drawable.base_ic_device_acb_offline
                0x1005 -> R.drawable.base_ic_device_acs_offline
                0x1006 -> R.mipmap.ic_acs2_big_offline
                else -> 0
            }
        }
    }

    /**
     * Discovery icons ignore online state and cover only UAV, RTK and XStation codes, so 0x1004 to
     * 0x1006 and other codes return 0.
     */
    private fun getDiscoveryDeviceIcon(type: Int): Int {
        return when (type) {
            1, 2 -> {
                R.mipmap.ic_device_uav
            }
            8, 65544 -> {
                R.drawable.base_ic_device_discovery_rtk
            }
            16 -> {
                R.drawable.base_ic_device_discovery_xstation
            }
            else -> 0
        }
    }
}
