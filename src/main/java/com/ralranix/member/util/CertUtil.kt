/*
 * Copies a raw resource, given by its id, byte for byte into a target file.
 */
package com.ralranix.member.util

import android.content.Context
import java.io.File
import java.io.FileOutputStream

class CertUtil {
    companion object {
        fun copyCerts(context: Context, certsRes: Int, targetFile: File) {
            // The whole resource is read into memory at once, and an existing target file is
            // overwritten.
            context.resources.openRawResource(certsRes).use { input ->
                FileOutputStream(targetFile).use { fos ->
                    fos.write(input.readBytes())
                }
            }
        }
    }
}
