/*
 * Asks the cloud firmware service whether a newer flight controller firmware exists and turns its
 * line-based text reply into an UpdateInfo. check builds the request options, runs the call,
 * passes the body text to parseFirmwareResponse and compares the parsed version with the local one
 * unless force is set. Every failure inside check, including "no newer version", is caught and
 * ends in a null result. transferFcFirmware is separate from check: it writes a hex-encoded
 * firmware string to a file as raw bytes.
 */
package com.xa.xdk.update.uav

import android.util.Log
import com.xa.xdk.common.Res
import com.xa.xdk.update.core.model.UpdateInfo
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolVersion as ProtocolVersion
import com.ralranix.cloud.Cloud
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FCFirmwareChecker {
    /**
     * When true, check builds an UpdateInfo even if the remote version is not newer than the local
     * one.
     */
    var force = false

    /**
     * Returns null when the body is missing, no VERSION line was parsed, the remote version is not
     * newer, or any step throws.
     */
    fun check(id:String, type:String, localFirmwareVersion:Long): UpdateInfo? {
        try {
            val option = HashMap<String, String>()
            option["id"] = id
            option["aircraft"] = type
            option["type"] = "1"
            // Milliseconds divided by 1,000,000 give a value that changes once every 1,000
            // seconds. For example, a clock of 1,700,000,123,456 ms sends "1700000".
            option["upgradeData"] = (System.currentTimeMillis() / 1000000).toInt().toString()
            Log.d("DEBUG", "获取飞控固件版本option: $option")
            val fcFirmwareCall = Cloud.FCFIRMWARE.getFCFirmware(option)
            val response = fcFirmwareCall.execute()
            val body = response.body()
            var text: String? = null
            if(body != null) {
                text = body.string()
                if(text != null) {
                    // The whole body is hex-decoded only so its byte sum can be logged; the
                    // parsing below still works on the raw text.
                    val bytes = HexString.toBytes(text)
                    Log.d("DEBUG", "飞控固件校验和: ${HexString.valueOf(checksum(0, bytes))}")
                    val result = parseFirmwareResponse(text)
                    val versionString = result.version
                    if(versionString != null) {
                        // Any "v" or "V" is stripped before ProtocolVersion.toLong, and the
                        // numeric result is what gets compared with localFirmwareVersion.
                        val version = ProtocolVersion.toLong(versionString.replace("v", "", ignoreCase = true))
                        if (!force) {
                            if (version <= localFirmwareVersion) {
                                // The catch below absorbs this, so the caller sees the same null
                                // as for any other failure.
                                throw RuntimeException("No update available")
                            }
                        }

                        val updateInfo = UpdateInfo()
                        updateInfo.key = 1
                        updateInfo.name = "飞行控制器"
                        updateInfo.description = result.description ?: ""
                        updateInfo.newVersionCode = version
                        updateInfo.newVersionString = versionString.replace("v", "", ignoreCase = true)
                        updateInfo.localVersionCode = localFirmwareVersion
                        updateInfo.localVersionString = Version.toString(localFirmwareVersion)
                        // The download target is a fixed file name, m1.xfw, under the app's
                        // external files directory.
                        updateInfo.outputFilePath = "${Res.context.getExternalFilesDir("")?.absolutePath}/xag/cache/m1.xfw"

                        return updateInfo
                    }
                }
            }
        }
        catch (ex:Exception) {
        }
        return null
    }

    /**
     * Adds each byte as an unsigned value from 0 to 255 onto the starting sum. For example, bytes
     * 0x01 and 0xFF from 0 give 256.
     */
    private fun checksum(sum: Long, buffer: ByteArray): Long {
        var checksum = sum
        for (element in buffer) {
            checksum += element.toInt() and 0xff
        }
        return checksum
    }

    /**
     * Expects one "KEY:value" field per line. A later line with the same key overwrites an earlier
     * one, and unknown lines are only logged. Empty content leaves every field null.
     */
    fun parseFirmwareResponse(content:String): FcFirmwareResponse {
        val splits = content.split("\n").toTypedArray()
        val result = FcFirmwareResponse()
        if(splits.isNotEmpty()) {
            Log.d("queryFirmware", "splits:"+splits.size)
            for(item in splits) {
                // Splitting on "\n" leaves a trailing "\r" on CRLF lines; removing it keeps the
                // prefixes and values clean.
                val newStr = item
                    .replace("\n".toRegex(), "")
                    .replace("\r".toRegex(), "")
                if(newStr.startsWith("VERSION:")) {
                    // Keeps only digits and dots. For example, "VERSION: v1.2.3-beta" becomes
                    // "1.2.3".
                    result.version = newStr.replace("[^\\d.]+".toRegex(), "")
                }
                else if(newStr.startsWith("FIRMWARE:")) {
                    // The regex replace removes every occurrence of the prefix, not just the
                    // leading one.
                    result.firmware = newStr.replace("FIRMWARE:".toRegex(), "")
                }
                else if(newStr.startsWith("USER_CONFIG:")) {
                    result.user_config = newStr.replace("USER_CONFIG:".toRegex(), "")
                }
                else if(newStr.startsWith("DESCRIPTION:")) {
                    // Each "***" in the description becomes a CRLF line break, so "a***b" turns
                    // into "a\r\nb".
                    result.description = newStr.replace("DESCRIPTION:".toRegex(), "").replace("\\*\\*\\*".toRegex(), "\r\n")
                }
                Log.d("queryFirmware", newStr)
            }
        }
        else {
            Log.d("queryFirmware", "splits no use")
        }

        return result
    }

    /**
     * Creates any missing parent directories and the file, replaces its content with the
     * hex-decoded bytes, and lets an IOException propagate to the caller.
     */
    @Throws(IOException::class)
    fun transferFcFirmware(firmware: String, filePath: String): File {
        val firmwareFile = File(filePath)
        if (firmwareFile.parent != null) {
            val fwDir = File(firmwareFile.parent!!)
            if (!fwDir.exists()) fwDir.mkdirs()
        }
        if (!firmwareFile.exists()) firmwareFile.createNewFile()
        val fos = FileOutputStream(firmwareFile)
        val buffer = com.ralranix.agri.operation.session.util.HexString.toBytes(firmware)
        fos.write(buffer)
        // Forces the written bytes onto the storage device before the stream is closed.
        fos.fd.sync()
        fos.flush()
        fos.close()
        return firmwareFile
    }

    /**
     * Holds the fields parsed from the reply; a field with no matching line stays null.
     */
    class FcFirmwareResponse {
        var version: String? = null
        var firmware: String? = null
        var user_config: String? = null
        var description: String? = null
        override fun toString(): String {
            return "FcFirmwareResponse(version=$version, firmware=$firmware, user_config=$user_config, description=$description)"
        }
    }

}
