/*
 * Asks the cloud firmware service for a module's latest firmware and, when that version is newer
 * than the installed one or force is set, builds an UpdateInfo describing the download. The
 * overload taking a String hardware version does the work; the Long overload only formats the
 * hardware version first. Every failure, from no validated network to an HTTP error or an empty
 * body, is caught and turned into null, so callers cannot tell a failure apart from no update.
 */
package com.xa.xdk.update.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.xa.xdk.common.XDK
import com.xa.xdk.update.core.model.UpdateInfo
import com.ralranix.agri.common.device.Version
import com.ralranix.cloud.Cloud
import java.io.IOException
import java.net.ConnectException

/**
 * @Description 固件版本检查
 */
class FirmwareVersionChecker {
    /**
     * When true, an UpdateInfo is returned even if the cloud version is not higher, so the same
     * version can be installed again.
     */
    var force = false

    fun check(mtKey: Int, firmwareVersion: Long, hardwareVersion: Long): UpdateInfo? {
        val hw = Version.toString(hardwareVersion)
        return check(mtKey, firmwareVersion, hw)
    }

    /**
     * 检查更新
     * @param mtKey     设备模块key
     * @param firmwareVersion   当前版本
     *
     */
    fun check(mtKey: Int, firmwareVersion: Long, hardwareVersion: String): UpdateInfo?{
        return try {
            if (!checkNetworkValidate()) throw ConnectException("No network")
            val call = Cloud.FIRMWARE.getModuleFirmware(mtKey, hardwareVersion)
            val response = call.execute()
            if (!response.isSuccessful) throw IOException("Http "+response.code())
            val bean = response.body() ?: throw IOException("No body")
            // A response without Data means no firmware is published for this module, which yields
            // null without raising an exception.
            val data = bean.Data ?: return null
            val versionCode = Version.toLong(data.version)
            //强制升级或更新
            if (force || versionCode > firmwareVersion) {
                UpdateInfo().apply {
                    key = data.mt_key
                    name = data.moduleName
                    description = data.update_describe
                    localVersionCode = firmwareVersion
                    localVersionString = Version.toString(firmwareVersion)

                    newVersionCode = versionCode
                    newVersionString = data.version

                    downloadUrl = data.link
                    outputFileHash = data.md5
                    outputFilePath = UpdateUtils.getDownloadPath("m$key.fw")
                }
            } else null
        }catch (ex: Exception){
            null
        }
    }

    /**
     * 检测网络有效性
     */
    @Suppress("DEPRECATION")
    private fun checkNetworkValidate(): Boolean {
        val connectivityManager = XDK.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        } else {
            // Below API 23 there is no validated-network check, so check always returns null on
            // those devices.
            false
        }
    }
}
