/*
 * Asks the cloud firmware service whether one module, identified by key and hardware version, has
 * newer firmware than the version given. The request runs synchronously on the calling thread with
 * the logged-in account's credentials. When the server version is higher, or when
 * ALWAYS_NEED_UPGRADE is set, it returns a filled DeviceUpgradeInfo. In every other case it
 * returns null, including errors, because all exceptions are caught.
 */
package com.ralranix.geomatics.survey.component.upgrade

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.device.Version
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.firmware.FirmwareKey
import com.ralranix.geomatics.cloud.model.firmware.NewFirmwareBean

import timber.log.Timber

class CommonFirmwareChecker {
    /**
     * Returns null when there is no update, no data or any failure. The exceptions thrown inside
     * the try block only serve to exit through the empty catch.
     */
    fun check(key: Int, firmwareVersion: Long, hardwareVersion: String, isExtendedVersion: Boolean = false): DeviceUpgradeInfo?{
        var info: DeviceUpgradeInfo? = null
        try {
            Timber.d("check mode type:${key}");
            val keyList = ArrayList<FirmwareKey>()
            keyList.add(com.ralranix.geomatics.cloud.model.firmware.FirmwareKey(hardwareVersion, key))
            val user = AccountManager.getInstance().user
            // execute blocks until the response arrives. A null body skips every check and leads
            // to a null result.
            val bean = MobileAPI.newFirmwareService.getFirmwareInfo(user.guid, user.accessToken, "zh_CN", keyList).execute().body()
            if(bean != null) {
                if (bean.status != 200) {
                    throw RuntimeException("Request firmware info fail, status code: ${bean.status}")
                }
                if (bean.data == null) {
                    return null
                }
                // Only the first returned entry is used, even though the response carries a list.
                if (bean.data!![0].firmware_info == null) {
                    throw RuntimeException("Request firmware info fail, no firmware information")
                }
                bean.data!![0].firmware_info!!.apply {

                    var serveVersion = Version.toLong(version_code)

                    Timber.d(" serveVersion = $serveVersion localVersion = $firmwareVersion ALWAYS_NEED_UPGRADE = ${FirmwareUpgradeManager.ALWAYS_NEED_UPGRADE}")

                    // The comparison is strict. For example, a server version equal to
                    // firmwareVersion gives null unless ALWAYS_NEED_UPGRADE is set.
                    if (serveVersion > firmwareVersion || FirmwareUpgradeManager.ALWAYS_NEED_UPGRADE) {
                        info =
                                DeviceUpgradeInfo().apply {
                                    // The key and name come from the server response, not from the
                                    // key argument.
                                    this.key = bean.data!![0].mtkey
                                    this.name = bean.data!![0].module_name
                                    // Converts the numeric local version back to text for display.
                                    this.currentVersion = Version.toString(firmwareVersion)
                                    this.description = firmware_release_note
                                    this.fileHash = file_md5
                                    this.fileUrl = file_link
                                    this.filename = file_name
                                    this.newVersion = version_code
                                }.apply {
                                    Timber.d(this.toString())
                                }
                    }
                }
            }
        } catch (e: Exception) {

        }
        return info
    }
}
