// Stand-in for the unserved MaterialFilePicker library (com.nbsp.materialfilepicker): only what this app calls.
package com.nbsp.materialfilepicker

import android.app.Activity
import android.content.Intent
import com.nbsp.materialfilepicker.ui.FilePickerActivity
import java.util.regex.Pattern

/**
 * Opens [FilePickerActivity] for a result: the user browses the device storage and picks one
 * file whose name matches the filter; the activity then gets its absolute path under
 * [FilePickerActivity.RESULT_FILE_PATH].
 */
class MaterialFilePicker {
    private var activity: Activity? = null
    private var requestCode = 0
    private var filter: Pattern? = null

    fun withActivity(activity: Activity?): MaterialFilePicker = apply { this.activity = activity }

    fun withRequestCode(requestCode: Int): MaterialFilePicker = apply { this.requestCode = requestCode }

    /** Only files whose name matches [pattern] are listed; folders are always listed. */
    fun withFilter(pattern: Pattern): MaterialFilePicker = apply { filter = pattern }

    fun start() {
        val host = activity ?: throw IllegalStateException("MaterialFilePicker needs an activity (withActivity)")
        val intent = Intent(host, FilePickerActivity::class.java)
        filter?.let { intent.putExtra(FilePickerActivity.ARG_FILTER, it) }
        host.startActivityForResult(intent, requestCode)
    }
}
