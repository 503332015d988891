/*
 * Builds download file paths under xag/cache in the app's external files directory, which is
 * resolved once when the companion loads.
 */
package com.xa.xdk.update.core

import com.xa.xdk.common.Res

/**
 * @Description    更新工具类
 */
class UpdateUtils {
    companion object {

        private val downloadCachePath: String = Res.context.getExternalFilesDir("")?.absolutePath + "/xag/cache"

        fun getDownloadPath(fileName: String): String{
            return "$downloadCachePath/$fileName"
        }
    }
}
