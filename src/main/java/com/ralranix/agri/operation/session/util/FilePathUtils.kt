/*
 * Ensures a folder exists; mkdirs runs only when the path is not already a folder, and it fails if
 * a file holds the path.
 */
package com.ralranix.agri.operation.session.util

import java.io.File

object FilePathUtils {
    /** Creates the folder and its parents if missing; true when the folder exists afterwards. */
    @JvmStatic
    fun makeDirectory(path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }
}
