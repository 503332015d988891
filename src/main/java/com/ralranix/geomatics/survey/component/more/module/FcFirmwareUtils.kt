/*
 * Turns the server's plain-text firmware reply into a response object and writes hex-encoded
 * firmware text to a file as raw bytes. Parsing reads each line by its prefix; the firmware string
 * it fills can then be passed to the file writer.
 */
package com.ralranix.geomatics.survey.component.more.module

import android.util.Log
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.geomatics.cloud.model.firmware.FcFirmwareResponse
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FcFirmwareUtils {

    /**
     * 解析服务器返回的固件包文本
     */
    fun parseFirmwareResponse(content: String): FcFirmwareResponse {
        // Each line is handled alone; lines matching none of the prefixes are only logged, and a
        // repeated prefix overwrites the earlier value.
        val splits = content.split("\n")
        val fcFirmware = FcFirmwareResponse()
        if (splits.isNotEmpty()) {
            Log.d("queryFirmware", "splits:${splits.size}")
            for (s in splits) {
                var info = s.replace("\n".toRegex(), "")
                // Stripping carriage returns lets CRLF replies match the prefixes.
                info = info.replace("\r".toRegex(), "")
                if (info.startsWith("VERSION:")) {
                    // Everything but digits and dots is dropped, so "VERSION: v1.2.3" becomes
                    // "1.2.3".
                    fcFirmware.version = info.replace("[^\\d.]+".toRegex(), "")
                } else if (info.startsWith("FIRMWARE:")) {
                    // Every occurrence of the marker is removed, not only the leading one.
                    fcFirmware.firmware = info.replace("FIRMWARE:".toRegex(), "")
                } else if (info.startsWith("USER_CONFIG:")) {
                    fcFirmware.user_config = info.replace("USER_CONFIG:".toRegex(), "")
                } else if (info.startsWith("DESCRIPTION:")) {
                    info = info.replace("DESCRIPTION:".toRegex(), "")
                    // "***" marks a line break, so "a***b" becomes "a", CRLF, "b".
                    info = info.replace("\\*\\*\\*".toRegex(), "\r\n")
                    fcFirmware.description = info
                }
                Log.d("queryFirmware", info)
            }
        } else {
            Log.d("queryFirmware", "splits no use")
        }
        return fcFirmware
    }

    /**
     * 生成升级包文件
     */
    @Throws(IOException::class)
    fun transferFcFirmware(firmware: String, filePath: String): File {
        val path = File(filePath)
        if (!path.exists()) {
            path.createNewFile()
        }
        // Opening the stream truncates any existing file, so old contents are replaced.
        val outputStream = FileOutputStream(path)
        outputStream.write(HexString.toBytes(firmware))
        // Syncing the descriptor forces the bytes to storage before the file is returned.
        outputStream.fd.sync()
        outputStream.flush()
        outputStream.close()
        return path
    }
}
