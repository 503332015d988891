/*
 * Gives download code a folder on shared external storage. It checks the mount state first and
 * makes the folder on demand, so callers get an existing directory or an IOException, never null.
 */
package com.ralranix.cloud.util.download.util

import android.os.Environment
import java.io.File
import java.io.IOException

class FileUtil {
    companion object {

        /**
         * Returns the folder [dirName] under the external storage root, creating it when missing.
         * Throws when the storage is not mounted or the folder can't be made.
         */
        @Throws(IOException::class)
        fun getExternalFileDir(dirName: String): File {
            if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                throw IOException("external storage not mounted")
            }
            val dir = File(Environment.getExternalStorageDirectory(), dirName)
            // mkdirs also creates missing parent folders, so a nested name such as a/b works in
            // one call.
            if (!dir.exists() && !dir.mkdirs()) {
                throw IOException("can't create dir: ${dir.absolutePath}")
            }
            return dir
        }
    }
}
