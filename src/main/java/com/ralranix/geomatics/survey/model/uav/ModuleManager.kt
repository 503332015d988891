/*
 * Keeps the latest module list, which is always reported as a whole, and answers queries on it:
 * presence, online status, firmware level, and lookup by type or by type and index. Each update
 * replaces the stored list and refreshes a timestamp that isExpired measures against a ten-second
 * window. The check methods turn a failed requirement into a RuntimeException with a localized
 * message naming the module.
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.constant.ModuleVersion
import com.ralranix.geomatics.survey.utils.Res

class ModuleManager {
    private val mExpiredPeriod = 10000L

    private var mUpdated = false

    private var mLastUpdateTime = 0L

    /**
     * True when more than 10000 ms have passed since the last non-null update, and also before any
     * update, because the timestamp starts at 0.
     */
    fun isExpired(): Boolean {
        if (System.currentTimeMillis() - mLastUpdateTime > mExpiredPeriod) {
            return true
        }

        return false
    }

    @Volatile
    private var mModules: List<ModuleInfo> = ArrayList()

    @Synchronized
    fun update(modules: List<ModuleInfo>?) {
        modules ?: return
        mModules = modules
        mLastUpdateTime = System.currentTimeMillis()
    }

    fun contain(type: Int): Boolean {
        return getAll().any {
            it.type == type
        }
    }

    fun getAll(): List<ModuleInfo> {
        return mModules
    }

    fun find(type: Int): ModuleInfo? {
        return getAll().find {
            it.type == type
        }
    }

    fun isOnline(moduleType: Int): Boolean {
        val info = find(moduleType)
        info ?: return false
        return info.status == ModuleInfo.ONLINE
    }

    fun checkFirmware(type: Int, requiredFirmware: Long): Boolean {
        val info = find(type)
        info ?: return false
        return info.firmwareVersion >= requiredFirmware
    }

    /**
     * Tests for absence first, then offline status, then firmware below the minimum, and throws at
     * the first failure.
     */
    fun check(type: Int, requirementFirmware: Long) {
        val info = find(type)
        val s = Res.getModuleName(type)
        if (info == null) {
            throw RuntimeException(Res.getString(R.string.main_uav_module_check_no_exist, s))
        } else {
            if (info.status != ModuleInfo.ONLINE) {
                throw RuntimeException(Res.getString(R.string.main_uav_module_check_offline, s))
            }

            if (info.firmwareVersion < requirementFirmware) {
                throw RuntimeException(Res.getString(R.string.main_uav_module_check_low_firmware, s, ModuleVersion(requirementFirmware).toString()))
            }
        }
    }

    /**
     * Keys are hardware versions and values are the minimum firmware for that hardware. The module
     * passes only if its hardware equals a key and its firmware reaches that key's value. A
     * matching key with lower firmware throws the low-firmware error, and no matching key,
     * including an empty map, throws the invalid-hardware error.
     */
    fun check(type: Int, requirements: HashMap<Long, Long>) {
        val info = find(type)
        val s = Res.getModuleName(type)
        if (info == null) {
            throw RuntimeException(Res.getString(R.string.main_uav_module_check_no_exist, s))
        } else {
            if (info.status != ModuleInfo.ONLINE) {
                throw RuntimeException(Res.getString(R.string.main_uav_module_check_offline, s))
            }
            requirements.entries.forEach {
                val hardware = it.key
                val firmware = it.value
                if (info.hardwareVersion == hardware) {
                    if (info.firmwareVersion >= firmware) {
                        return
                    }
                    throw RuntimeException(Res.getString(R.string.main_uav_module_check_low_firmware, s, ModuleVersion(firmware).toString()))
                }
            }
            throw RuntimeException(Res.getString(R.string.main_uav_module_check_invalid_hardware, s, info.hardwareString))
        }
    }

    fun getModule(type: Int, index: Int): ModuleInfo? {
        return getAll().find { it.type == type && it.index == index }
    }

}
