/*
 * Holds integer keys for firmware module types and converts a drone's module type number into one
 * of those keys. The keys are plain Int constants grouped by device family, and
 * convertUavModuleTypeToMTKey is the only logic, returning MT_KEY_UNKNOWN for any unlisted input.
 */
package com.ralranix.agri.operation.session.update

object FirmwareUtil {

    /**
     * Zero is the fallback key that convertUavModuleTypeToMTKey returns when no branch matches.
     */
    const val MT_KEY_UNKNOWN: Int = 0

    //UAV
    const val MT_KEY_UAV_FC: Int = 1
    const val MT_KEY_UAV_GPS: Int = 3
    const val MT_KEY_UAV_IO: Int = 4
    const val MT_KEY_UAV_HDLS: Int = 5
    const val MT_KEY_UAV_SPRAY: Int = 10
    const val MT_KEY_UAV_SONAR: Int = 11
    const val MT_KEY_UAV_BATTERY: Int = 12
    const val MT_KEY_UAV_CAMERA: Int = 14
    const val MT_KEY_UAV_P20LED: Int = 16
    const val MT_KEY_UAV_NFC: Int = 17
    const val MT_KEY_UAV_HUB: Int = 18
    const val MT_KEY_UAV_ESC1: Int = 20
    const val MT_KEY_UAV_XSENSE: Int = 21
    const val MT_KEY_UAV_FLOW: Int = 22
    const val MT_KEY_UAV_RADAR: Int = 23
    const val MT_KEY_UAV_SPREAD: Int = 25

    const val MT_KEY_UAV_HDLS2: Int = 260
    const val MT_KEY_UAV_HDLS_XLINK: Int = 258
    const val MT_KEY_UAV_HDLS2_NAV: Int = 261
    const val MT_KEY_UAV_HDLS2_XLINK: Int = 259

    const val MT_KEY_UAV_CAMERA_PATCH: Int = 145

    const val MT_KEY_WG_MAIN: Int = 1000000
    const val MT_KEY_WG_XLINK: Int = 1000001

    const val MT_KEY_XRTK4_MAIN: Int = 112
    const val MT_KEY_XRTK4_XLINK: Int = 116
    const val MT_KEY_XRTK4_4G: Int = 114

    const val MT_KEY_ACS_MAIN: Int = 133
    const val MT_KEY_ACS_KEYBOARD: Int = 134
    const val MT_KEY_ACB_XLINK: Int = 135
    /**
     * Alias of MT_KEY_ACB_XLINK, so both names hold 135 and cannot be told apart by value.
     */
    const val MT_KEY_ACS_XLINK: Int = MT_KEY_ACB_XLINK

    const val MT_KEY_XSTATION_XLINK: Int = 136

    const val MT_KEY_ACS2_MAIN: Int = 137
    const val MT_KEY_ACS2_KEYBOARD: Int = 138
    const val MT_KEY_ACS2_RTK: Int = 140
    const val MT_KEY_ACS2_XLINK: Int = 141

    const val MT_KEY_ARC1_PRO_XLINK: Int = 143

    const val MT_KEY_ACB_MAIN: Int = 131
    const val MT_KEY_ACB_KEYBOARD: Int = 132

    /**
     * Maps each listed module type to a key, for example 12 to MT_KEY_UAV_BATTERY (12), while 24
     * or a negative number gives MT_KEY_UNKNOWN (0). Only UAV keys come back from here, never the
     * ground-equipment keys.
     */
    fun convertUavModuleTypeToMTKey(moduleType: Int): Int {
        return when (moduleType) {
            1 -> MT_KEY_UAV_FC
            3 -> MT_KEY_UAV_GPS
            4 -> MT_KEY_UAV_IO
            5 -> MT_KEY_UAV_HDLS
            10 -> MT_KEY_UAV_SPRAY
            11 -> MT_KEY_UAV_SONAR
            12 -> MT_KEY_UAV_BATTERY
            14 -> MT_KEY_UAV_CAMERA
            16 -> MT_KEY_UAV_P20LED
            17 -> MT_KEY_UAV_NFC
            18 -> MT_KEY_UAV_HUB
            19 -> MT_KEY_UAV_ESC1
            21 -> MT_KEY_UAV_XSENSE
            22 -> MT_KEY_UAV_FLOW
            23 -> MT_KEY_UAV_RADAR
            25 -> MT_KEY_UAV_SPREAD
            else -> MT_KEY_UNKNOWN
        }
    }
}
