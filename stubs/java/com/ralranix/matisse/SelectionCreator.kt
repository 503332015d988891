// Stand-in for the unserved Matisse image picker (com.ralranix.matisse): only what this app calls.
package com.ralranix.matisse

import android.content.Intent
import com.ralranix.matisse.engine.impl.GlideEngine
import com.ralranix.matisse.listener.OnCheckedListener
import com.ralranix.matisse.listener.OnSelectedListener
import com.ralranix.matisse.ui.MatisseActivity

/**
 * Settings of one pick, ended by [forResult]. The system's picker draws its own grid, so the
 * settings of Matisse's own grid (countable, gridExpectedSize, thumbnailScale, imageEngine,
 * autoHideToolbarOnSingleTap) change nothing here.
 */
class SelectionCreator internal constructor(private val matisse: Matisse, mimeTypes: Set<MimeType>) {

    private val spec = SelectionSpec(mimeTypes)

    fun countable(countable: Boolean): SelectionCreator = this

    /** At most this many images are returned (more than one lets the picker select several). */
    fun maxSelectable(maxSelectable: Int): SelectionCreator = apply { spec.maxSelectable = maxSelectable }

    fun gridExpectedSize(size: Int): SelectionCreator = this

    /** The screen orientation the picking activity keeps. */
    fun restrictOrientation(orientation: Int): SelectionCreator = apply { spec.orientation = orientation }

    fun thumbnailScale(scale: Float): SelectionCreator = this

    fun imageEngine(imageEngine: GlideEngine): SelectionCreator = this

    fun setOnSelectedListener(listener: OnSelectedListener?): SelectionCreator = apply { spec.onSelectedListener = listener }

    /** The picked files are sent as originals; with this on, the caller is told so. */
    fun originalEnable(enable: Boolean): SelectionCreator = apply { spec.originalEnable = enable }

    /** With originals on, images larger than this many MB are left out of the result. */
    fun maxOriginalSize(size: Int): SelectionCreator = apply { spec.maxOriginalSizeMb = size }

    fun autoHideToolbarOnSingleTap(enable: Boolean): SelectionCreator = this

    fun setOnCheckedListener(listener: OnCheckedListener?): SelectionCreator = apply { spec.onCheckedListener = listener }

    /** Opens the picker; the result arrives in the fragment's onActivityResult with [requestCode]. */
    fun forResult(requestCode: Int) {
        SelectionSpec.current = spec
        val fragment = matisse.fragment
        fragment.startActivityForResult(Intent(fragment.requireContext(), MatisseActivity::class.java), requestCode)
    }
}

/** The settings of the pick in progress, read by [MatisseActivity]. */
internal class SelectionSpec(val mimeTypes: Set<MimeType>) {
    var maxSelectable = 1
    var orientation = -1
    var originalEnable = false
    var maxOriginalSizeMb = Int.MAX_VALUE
    var onSelectedListener: OnSelectedListener? = null
    var onCheckedListener: OnCheckedListener? = null

    companion object {
        @Volatile
        var current: SelectionSpec? = null
    }
}
