package com.ralranix.deviceactivation.zxing.decode

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Turns the Uri an image picker returns into the path of the image file, for file, content and
 * document Uris.
 */
object ImageUtil {

    /**
     * The absolute file path, or null when the Uri is null or names no readable file.
     */
    @JvmStatic
    fun getImageAbsolutePath(context: Context, imageUri: Uri?): String? {
        if (imageUri == null) return null
        if (DocumentsContract.isDocumentUri(context, imageUri)) {
            val docId = DocumentsContract.getDocumentId(imageUri)
            when (imageUri.authority) {
                "com.android.externalstorage.documents" -> {
                    val split = docId.split(":")
                    if (split.size > 1 && "primary".equals(split[0], ignoreCase = true)) {
                        @Suppress("DEPRECATION")
                        return "${Environment.getExternalStorageDirectory()}/${split[1]}"
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    if (docId.startsWith("raw:")) return docId.removePrefix("raw:")
                    val id = docId.toLongOrNull() ?: return null
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id
                    )
                    return getDataColumn(context, contentUri, null, null)
                }
                "com.android.providers.media.documents" -> {
                    val split = docId.split(":")
                    if (split.size < 2) return null
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    return getDataColumn(
                        context, contentUri, MediaStore.MediaColumns._ID + "=?", arrayOf(split[1])
                    )
                }
            }
            return null
        }
        return when {
            "content".equals(imageUri.scheme, ignoreCase = true) ->
                getDataColumn(context, imageUri, null, null)
            "file".equals(imageUri.scheme, ignoreCase = true) -> imageUri.path
            else -> null
        }
    }

    @Suppress("DEPRECATION")
    private fun getDataColumn(
        context: Context,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        val column = MediaStore.MediaColumns.DATA
        return try {
            context.contentResolver.query(uri, arrayOf(column), selection, selectionArgs, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        cursor.getString(cursor.getColumnIndexOrThrow(column))
                    } else {
                        null
                    }
                }
        } catch (e: Exception) {
            null
        }
    }
}
