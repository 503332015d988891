// Stand-in for the unserved Matisse image picker (com.ralranix.matisse): only what this app calls.
package com.ralranix.matisse.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.ralranix.matisse.SelectionSpec
import java.io.File

/**
 * Runs one pick without a screen of its own: opens the system's ACTION_GET_CONTENT picker for the
 * chosen image types, copies the picked images into the app's cache (so callers get file paths),
 * and finishes with RESULT_OK, the content URIs under [EXTRA_RESULT_SELECTION] and the file paths
 * under [EXTRA_RESULT_SELECTION_PATH].
 */
class MatisseActivity : Activity() {

    companion object {
        const val EXTRA_RESULT_SELECTION = "extra_result_selection"
        const val EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path"
        private const val REQUEST_PICK = 1
    }

    private val spec = SelectionSpec.current ?: SelectionSpec(emptySet())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (spec.orientation != -1) requestedOrientation = spec.orientation
        if (savedInstanceState != null) return
        val types = spec.mimeTypes.map { it.mimeTypeName }.toTypedArray()
        val pick = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(if (types.size == 1) types[0] else "image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, spec.maxSelectable > 1)
        if (types.size > 1) pick.putExtra(Intent.EXTRA_MIME_TYPES, types)
        // Unlike the real Matisse picker, which shows its own album grid drawn through the chosen
        // image engine, this stub hands the whole pick to the system's chooser and so shows no
        // screen of its own.
        startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val uris = ArrayList<Uri>()
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
        } else {
            data.data?.let { uris.add(it) }
        }
        val picked = ArrayList(uris.take(maxOf(1, spec.maxSelectable)))
        val main = Handler(Looper.getMainLooper())
        Thread {
            val kept = ArrayList<Uri>()
            val paths = ArrayList<String>()
            for (uri in picked) {
                if (spec.originalEnable && sizeOf(uri) > spec.maxOriginalSizeMb.toLong() * 1024 * 1024) continue
                copyToCache(uri)?.let {
                    kept.add(uri)
                    paths.add(it.absolutePath)
                }
            }
            main.post {
                spec.onSelectedListener?.onSelected(kept, paths)
                // Whenever originalEnable is set, this stub reports true once, after the pick,
                // without any user choice; in the real picker this listener fires each time the
                // user toggles the original checkbox.
                if (spec.originalEnable) spec.onCheckedListener?.onCheck(true)
                setResult(RESULT_OK, Intent()
                    .putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, kept)
                    .putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths))
                finish()
            }
        }.start()
    }

    private fun sizeOf(uri: Uri): Long = try {
        contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else -1L
        } ?: -1L
    } catch (e: Exception) {
        -1L
    }

    private fun copyToCache(uri: Uri): File? = try {
        val dir = File(cacheDir, "matisse").apply { mkdirs() }
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
        val file = File(dir, "pick_${System.currentTimeMillis()}_${uri.hashCode().toUInt()}.$ext")
        contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
            file
        }
    } catch (e: Exception) {
        null
    }
}
