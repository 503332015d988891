/*
 * Builds the list of RC firmware upgrades. It queries the module list over the local session and
 * refreshes RCManager.current.modules. For modules 0x1, 0x6 and 0x2 it picks a key from
 * deviceType, records the local firmware string in versionMap and adds a FirmwareKey to
 * firmwareKeys. It then asks the firmware service about those keys and keeps each entry whose
 * remote version is newer.
 */
package com.ralranix.geomatics.survey.component.upgrade.rc

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.device.rc.RCModule
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.rc.model.RCModuleInfo
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.firmware.FirmwareKey
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.device.RCManager
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradeChecker
import com.ralranix.geomatics.survey.component.upgrade.CommonFirmwareChecker
import com.ralranix.geomatics.survey.component.upgrade.DeviceUpgradeInfo
import com.ralranix.geomatics.survey.component.upgrade.FirmwareUpgradeManager
import com.ralranix.geomatics.survey.model.constant.ModuleVersion
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res

import timber.log.Timber

/**
 * deviceType only changes which key each module is reported under and, for module 0x2, its minimum
 * hardware version.
 */
class RCUpgradeChecker(val deviceType: Int) : BaseUpgradeChecker() {
    private val moduleChecker = CommonFirmwareChecker()
    /**
     * Holds one entry per module found and is sent as the key list of the firmware request.
     */
    val firmwareKeys = mutableListOf<FirmwareKey>()
    /**
     * Maps key to the local firmware string, so each returned firmware can be matched to its local
     * version through mtkey.
     */
    val versionMap = mutableMapOf<Int, String>()

    companion object {
        // ERR_3001 means there is no local session and ERR_3002 means the module query failed.
        // Both use the same message, so only the code tells them apart.
        var ERR_3001 = 3001
            private set
        var ERR_3002 = 3002
            private set
    }

    override fun run(): List<DeviceUpgradeInfo> {
        val result = mutableListOf<DeviceUpgradeInfo>()

        val current = RCManager.current

        var session: ISession
        kotlin.run {
            session = SessionManager.getLocalSession()
                ?: throw AppException(ERR_3001,Res.getString(R.string.xrtk_firmware_update_error_check_acb))
            // Any failure in this block becomes ERR_3002 with the original exception as the cause.
            // That includes the NullPointerException thrown when the result is missing or is not
            // an RCModuleInfo.
            try {
                val module = session.call(CommandManager.rcCommand.getModuleList(0)).execute().result as? RCModuleInfo
                if (module == null) {
                    throw NullPointerException("no result")
                }
                // The module list is replaced with new RCModule objects that carry only type,
                // hardware version and software version.
                current.modules.update(module.list.map {
                    RCModule().apply {
                        type = it.type
                        hardwareVersion = it.hardwareVersion
                        softwareVersion = it.softwareVersion
                    }
                })
            } catch (e: Exception) {
                throw AppException(ERR_3002,Res.getString(R.string.xrtk_firmware_update_error_check_acb),e)
            }
        }
        run {
            // If find returns null, the module is skipped and no key is requested for it.
            val mainModule = current.modules.find(0x1)
            mainModule?.let {
                // Device type 4101 gives key 133 and 4102 gives 137. Any other type, including the
                // default 4100, keeps 131.
                var key = 131
                when (deviceType) {
                    4101 -> {
                        key = 133
                    }
                    4102 -> {
                        key = 137
                    }
                }
                val hw = mainModule.hardwareString
                versionMap[key] = mainModule.firmwareString
                Timber.d("key = ${key}, softwareVersion = ${mainModule.firmwareString}, hardwareVersion ${mainModule.hardwareString}")
                firmwareKeys.add(FirmwareKey(hw, key))
            }
        }

        run {
            val audio = current.modules.find(0x6)
            audio?.let { mod ->
                var key = 132
                when (deviceType) {
                    4101 -> {
                        key = 134
                    }
                    4102 -> {
                        key = 138
                    }
                }
                // The hardware version is raised to at least 1.0.0 before the string is read. A
                // module reporting 0.9.0 is therefore requested as 1.0.0.
                if (mod.hardwareVersion < ModuleVersion.toLong("1.0.0")) {
                    mod.hardwareVersion = ModuleVersion.toLong("1.0.0")
                }
                val hw = mod.hardwareString
                versionMap[key] = mod.firmwareString
                Timber.d("key = ${key}, softwareVersion = ${mod.firmwareString}, hardwareVersion ${mod.hardwareString}")
                firmwareKeys.add(FirmwareKey(hw, key))
            }
        }
        run {
            val xlinkModule = current.modules.find(0x2)
            xlinkModule?.let { mod ->
                Timber.d("deviceType=$deviceType， xlinkMod:$mod")
                var key = 135
                when (deviceType) {
                    // Device type 8198 gives key 143 and 4102 gives 141, both with a 2.0.0
                    // hardware floor. Every other type, including 4101, keeps key 135 with a 1.0.0
                    // floor.
                    8192 + 6 -> {
                        key = 143
                        if (mod.hardwareVersion < ModuleVersion.toLong("2.0.0")) {
                            mod.hardwareVersion = ModuleVersion.toLong("2.0.0")
                        }
                    }
                    4102 -> {
                        key = 141
                        if (mod.hardwareVersion < ModuleVersion.toLong("2.0.0")) {
                            mod.hardwareVersion = ModuleVersion.toLong("2.0.0")
                        }
                    }
                    else -> {
                        if (mod.hardwareVersion < ModuleVersion.toLong("1.0.0")) {
                            mod.hardwareVersion = ModuleVersion.toLong("1.0.0")
                        }
                    }
                }
                val hw = mod.hardwareString
                versionMap[key] = mod.firmwareString
                Timber.d("key = ${key}, softwareVersion = ${mod.firmwareString}, hardwareVersion ${mod.hardwareString}")
                firmwareKeys.add(FirmwareKey(hw, key))
            }
        }
        // The locale is fixed to "zh_CN". The call runs synchronously on the calling thread.
        val user = AccountManager.getInstance().user
        val firmwareInfo = MobileAPI.getNewFirmwareService()
            .getFirmwareInfo(user.guid, user.accessToken, "zh_CN", firmwareKeys).execute().body()
        // A null body or null data gives an empty result rather than an error.
        firmwareInfo?.data?.forEach { firmware ->
            val remoteFirmwareVersion = Version.toLong(firmware.firmware_info!!.version_code)
            val localFirmwareVersion = Version.toLong(versionMap[firmware.mtkey])
            Timber.d("mtKey = ${firmware.mtkey}, localFirmwareVersion =${versionMap[firmware.mtkey]}, localFirmwareVersion = $localFirmwareVersion, remoteFirmwareVersion = ${firmware.firmware_info!!.version_code}, remoteFirmwareVersion = $remoteFirmwareVersion")
            // The remote version must be strictly greater: 1.2.0 against a local 1.1.9 qualifies,
            // but equal versions do not. ALWAYS_NEED_UPGRADE lists every returned entry.
            if (remoteFirmwareVersion > localFirmwareVersion || FirmwareUpgradeManager.ALWAYS_NEED_UPGRADE) {
                result.add(DeviceUpgradeInfo().apply {
                    // An empty string is used when no local version was recorded under this key.
                    currentVersion = versionMap[firmware.mtkey] ?: ""
                    name = firmware.module_name
                    key = firmware.mtkey
                    firmware.firmware_info?.apply {
                        description = firmware_release_note
                        fileHash = file_md5
                        fileUrl = file_link
                        filename = file_name
                        newVersion = version_code
                    }
                })
            }
        }

        // 外拓模块排在最后
        result.sortWith { t, t1 ->
            (if (t.key == 135 || t.key == 141 || t.key == 143) 1 else 0) - (if (t1.key == 135 || t1.key == 141 || t1.key == 143) 1 else 0)
        }
        // sortWith is stable, so keys 135, 141 and 143 end up last while every other entry keeps
        // the service's order.
        return result
    }
}
