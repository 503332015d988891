/*
 * Answers firmware-version questions about a Uav's modules and about the current remote
 * controller. Each Uav check looks up one module type through moduleManager and compares that
 * module's firmwareVersion, a Long, against a threshold built once by ModuleVersion. A null uav or
 * a missing module gives false. isXMACBWif reads RCManager.current instead, and it returns true in
 * every case except one: deviceType is 1, module 2 is present, and that module's software version
 * is below the threshold.
 */
package com.ralranix.geomatics.survey.utils

import com.ralranix.geomatics.survey.component.device.RCManager
import com.ralranix.geomatics.survey.model.constant.ModuleType
import com.ralranix.geomatics.survey.model.constant.ModuleVersion
import com.ralranix.geomatics.survey.model.uav.Uav

object ModuleModel {
    /**
     * Each threshold is computed once, when the object is first used. The checks compare plain
     * Longs, so version order here is the order of the Long encoding that ModuleVersion produces.
     */
    val FW_XLINK_5IN1 = ModuleVersion.from("3.0.0").toLong()
    val FW_XLINK_NEW = ModuleVersion.from("4.2.4").toLong()
    val FW_XLINK_NEW_22 = ModuleVersion.from("4.2.22").toLong()
    val FW_XLINK_4_4_12 = ModuleVersion.from("4.4.12").toLong()
    val FW_BATTERY_NEW = ModuleVersion.from("1.2.0").toLong()
    val FW_CAMERA_13 = ModuleVersion.toLong(6, 0, 13)
    val FW_CAMERA_16 = ModuleVersion.toLong(6, 0, 16)
    val FW_CAMERA_11 = ModuleVersion.toLong(6, 0, 11)
    val FW_CAMERA_720 = ModuleVersion.toLong(7, 0, 20)

    /**
     * The comparison uses >=, so firmware at exactly 3.0.0 counts as 5-in-1. The "Old" and
     * "LessThan" checks below use a strict <.
     */
    fun isXLink5in1(uav: Uav?) = uav?.run {
        moduleManager.find(ModuleType.XLINK)
            ?.let {
                it.firmwareVersion >= FW_XLINK_5IN1
            } ?: false
    } ?: false

    fun isXLinkOld(uav: Uav?) = uav?.run {
        moduleManager.find(ModuleType.XLINK)
            ?.let {
                it.firmwareVersion < FW_XLINK_NEW
            } ?: false
    } ?: false

    fun isXLinkLessThan22(uav: Uav?) = uav?.run {
        moduleManager.find(ModuleType.XLINK)
            ?.let {
                it.firmwareVersion < FW_XLINK_NEW_22
            } ?: false
    } ?: false

    fun isXLinkLessThan4412(uav: Uav?) = uav?.run {
        moduleManager.find(ModuleType.XLINK)
            ?.let {
                it.firmwareVersion < FW_XLINK_4_4_12
            } ?: false
    } ?: false

    fun isBatteryOld(uav: Uav?) = uav?.run {
        moduleManager.find(ModuleType.BATTERY)?.let {
            it.firmwareVersion < FW_BATTERY_NEW
        } ?: false
    } ?: false

    /**
     * The comparison is strictly greater than 6.0.13, so 6.0.13 itself gives false and 6.0.14
     * gives true. The other camera checks follow the same pattern against their own thresholds.
     */
    fun isCamera15(uav: Uav?) = uav?.run {
        moduleManager.find(ModuleType.CAMERA)?.let {
            it.firmwareVersion > FW_CAMERA_13
        } ?: false
    } ?: false

    /**
     * The Long is decoded back into a ModuleVersion and the patch part is ignored. For example,
     * 1.85.x and 1.86.x give true, while 1.87.0 and 2.85.0 give false.
     */
    fun isPUAVFC(uav: Uav?): Boolean = uav?.run {
        moduleManager.find(ModuleType.FC)?.let {
            ModuleVersion(it.firmwareVersion)
                .let {
                    it.major == 1 && (it.minor == 85 || it.minor == 86)
                }
        }
    } ?: false

    fun isCamera17(uav: Uav?) = uav?.run {
        moduleManager.find(ModuleType.CAMERA)?.let {
            it.firmwareVersion > FW_CAMERA_16
        } ?: false
    } ?: false

    fun isCamera721(uav: Uav?) = uav?.run {
        moduleManager.find(ModuleType.CAMERA)?.let {
            it.firmwareVersion > FW_CAMERA_720
        } ?: false
    } ?: false

    fun isCamera13(uav: Uav?) = uav?.run {
        moduleManager.find(ModuleType.CAMERA)?.let {
            it.firmwareVersion > FW_CAMERA_11
        } ?: false
    } ?: false

    /**
     * Only deviceType 1 is checked. For that type, if module 2 is absent the result is still true.
     * For example, a software version of 1.1.4999 gives false and 1.1.5000 gives true.
     */
    fun isXMACBWif(): Boolean {
        if (1 == RCManager.current.deviceType) {
            return RCManager.current.modules.find(2)?.let {
                it.softwareVersion >= ModuleVersion.from("1.1.5000").toLong()
            } ?: true
        }
        return true
    }
}
