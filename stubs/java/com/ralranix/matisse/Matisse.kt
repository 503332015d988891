// Stand-in for the unserved Matisse image picker (com.ralranix.matisse): only what this app calls.
package com.ralranix.matisse

import android.content.Intent
import androidx.fragment.app.Fragment
import com.ralranix.matisse.ui.MatisseActivity

/**
 * Image picking for a fragment: `Matisse.from(fragment).choose(types)...forResult(code)` lets the
 * user pick images through the system's picker; the fragment's onActivityResult then reads the
 * local file paths of the picked images with [obtainPathResult].
 */
class Matisse private constructor(internal val fragment: Fragment) {

    fun choose(mimeTypes: Set<MimeType>): SelectionCreator = SelectionCreator(this, mimeTypes)

    companion object {
        @JvmStatic
        fun from(fragment: Fragment): Matisse = Matisse(fragment)

        /** The local file paths of the picked images (empty when there are none). */
        @JvmStatic
        fun obtainPathResult(data: Intent?): List<String> =
            data?.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_PATH) ?: emptyList()
    }
}
