/*
 * Groups string keys under nested objects. Each of PairedDevice, ContractPosition, DeployUav and
 * LandPosition pairs a key with a name. LinkKey holds the link key names for the app, ARC1 and RC
 * sides, plus RC_DEVICEADDR. As const vals, these strings are inlined into callers at compile
 * time.
 */
package com.ralranix.geomatics.survey.model.constant

object ProfileCons {
    const val UAV = "UAV"
    const val UAV_LINK_KEY = "LINK_KEY"

    /**
     * LinkKey.name is "UAV_LINK_KEY", which differs from the outer UAV_LINK_KEY value "LINK_KEY".
     */
    object LinkKey {
        const val name = "UAV_LINK_KEY"
        const val app_key_0 = "APP_LINK_KEY_0"
        const val app_key_1 = "APP_LINK_KEY_1"
        const val arc_key_0 = "ARC1_LINK_KEY_0"
        const val arc_key_1 = "ARC1_LINK_KEY_1"
        const val rc_key_0 = "RC_LINK_KEY_0"
        const val rc_key_1 = "RC_LINK_KEY_1"
        const val rc_deviceAddr = "RC_DEVICEADDR"
    }

    object PairedDevice {
        const val key = "PROFILE_DEVICE_PAIRED"
        const val name = "PAIRED_DEVICE"
    }

    object ContractPosition {
        const val key = "PROFILE_CONTRACT_SYNC_POSITION"
        const val name = "CONTRACT_POSITION"
    }

    object DeployUav {
        const val key = "PROFILE_UAV_DEPLOY"
        const val name = "DEPLOY_UAV"
    }

    object LandPosition {
        const val key = "PROFILE_LAND_SYNC_POSITION"
        const val name = "LAND_POSITION"
    }

}
