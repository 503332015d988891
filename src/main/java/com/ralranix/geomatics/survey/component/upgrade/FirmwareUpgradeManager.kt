/*
 * Keeps a process-wide map from device serial number to its list of DeviceUpgradeInfo, and asks
 * the cloud service for the latest FC firmware. getFcFirmware2 runs a blocking request and logs a
 * byte checksum of the hex payload. It then parses the version and builds an upgrade entry only
 * when the remote version is newer or a resource flag forces upgrades. The map is a plain HashMap,
 * and add replaces any earlier list for the same serial.
 */
package com.ralranix.geomatics.survey.component.upgrade

import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolVersion as ProtocolVersion
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.more.module.FcFirmwareUtils
import com.ralranix.geomatics.survey.utils.Res

import java.io.IOException

import timber.log.Timber

object FirmwareUpgradeManager {

    private val hashMap = HashMap<String, List<DeviceUpgradeInfo>>()

    fun clear() {
        hashMap.clear()
    }

    fun add(deviceSN: String, upgradeInfos: List<DeviceUpgradeInfo>) {
        hashMap[deviceSN] = upgradeInfos
    }

    fun get(deviceSN: String): List<DeviceUpgradeInfo>? {
        return hashMap[deviceSN]
    }

    @Throws(IOException::class)
    fun getFcFirmware2(id: String, type: String, localFirmwareVersion: Long): DeviceUpgradeInfo? {
        val options: MutableMap<String, String?> = HashMap()
        options["id"] = id
        options["aircraft"] = type
        options["type"] = "1"
        // Millisecond time divided by 1,000,000 changes value roughly every 1000 seconds.
        options["upgradeData"] = (System.currentTimeMillis() / 1000000).toInt().toString()
        Timber.d("获取飞控固件版本option: $options")
        // execute() is synchronous, so calling this on the main thread blocks it; network failures
        // surface as the declared IOException.
        val body = MobileAPI.getFcFirmwareService().getFCFirmware(options).execute().body()
        if (body != null) {
            val source = body.string()
            if (source != null) {
                val data = HexString.toBytes(source)
                val calculateChecksum = checksum(0, data)
                Timber.d("飞控固件校验和: ${HexString.valueOf(calculateChecksum)}")

                val firmwareResponse = FcFirmwareUtils.parseFirmwareResponse(source)
                val version = firmwareResponse.version
                if (version != null) {
                    // The letter v is stripped case-insensitively before conversion, so "V1.2.3"
                    // and "v1.2.3" both become "1.2.3".
                    val latestVersion = ProtocolVersion.toLong(version.replace("v", "", true))
                    // With the config flag set, an entry is returned even when the remote version
                    // equals or is older than the local one; otherwise this returns null.
                    if (latestVersion > localFirmwareVersion || ALWAYS_NEED_UPGRADE) {
                        return DeviceUpgradeInfo().apply {
                            name = Res.getString(R.string.uav_detail_module_fc)
                            newVersion = Version.toString(latestVersion)
                            currentVersion = Version.toString(localFirmwareVersion)
                            filename = "fcupdate.xfw"
                            description = firmwareResponse.description ?: ""
                            // Key 1 matches the type that UpgradeTask turns into an .xfw file
                            // name.
                            key = 1
                            firmware = firmwareResponse.firmware
                        }
                    }
                }

            }
        }
        return null
    }

    /**
     * Adds every byte as unsigned to the starting value, so byte -1 adds 255; the Long sum cannot
     * overflow for realistic payload sizes.
     */
    private fun checksum(number: Long, buffer: ByteArray): Long {
        var value = number
        for (i in buffer.indices) {
            value += (buffer[i].toInt() and 255).toLong()
        }
        return value
    }

    /**
     * Read from resources on each access rather than cached.
     */
    val ALWAYS_NEED_UPGRADE: Boolean
        get() = Res.getBoolean(R.bool.config_fw_upgrade_all)

}
