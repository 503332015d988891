package com.ralranix.agri.base.util

import android.content.Intent
import androidx.fragment.app.Fragment

class ActivityResultFragment : Fragment() {
    var intent: Intent? = null
    var success: ((Intent) -> Unit)? = null
    private var launched = false
    /**
     * Launches with the fixed request code 1 the first time onStart runs; later starts do not
     * fire the intent again.
     */
    override fun onStart() {
        if (!launched) {
            launched = true
            startActivityForResult(intent, 1)
        }
        super.onStart()
    }

    /**
     * The request and result codes are not checked, so a cancelled result that still carries data
     * is delivered to success as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // With null data the callback is skipped; the fragment is removed in either case.
        data?.run {
            success?.invoke(this)
        }
        if (isAdded) fragmentManager?.run { beginTransaction()?.remove(this@ActivityResultFragment)?.commit() }
    }
}
