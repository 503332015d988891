/*
 * Copies a raw resource into the target file, overwriting any existing content; the whole resource
 * is read into memory first, and both streams are closed afterward.
 */
package com.ralranix.cloud.util

import android.content.Context
import java.io.File
import java.io.FileOutputStream

class CertUtil {
    companion object {
        fun copyCerts(context: Context, certsRes: Int, targetFile: File) {
            context.resources.openRawResource(certsRes).use { input ->
                FileOutputStream(targetFile).use { output ->
                    output.write(input.readBytes())
                }
            }
        }
    }
}
