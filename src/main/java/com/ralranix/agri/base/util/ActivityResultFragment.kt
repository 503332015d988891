package com.ralranix.agri.base.util

import android.content.Intent
import androidx.fragment.app.Fragment

class ActivityResultFragment : Fragment() {
    var intent: Intent? = null
    var success: ((Intent) -> Unit)? = null
    /**
     * Launches with the fixed request code 1 every time onStart runs; if the fragment stays
     * attached and is started again, the intent is fired again.
     */
    override fun onStart() {
        startActivityForResult(intent, 1)
        super.onStart()
    }

    /**
     * The request and result codes are not checked, so a cancelled result that still carries data
     * is delivered to success as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // With null data the callback is skipped and the fragment is not removed, so it stays
        // attached.
        data?.run {
            success?.invoke(this)
            if (isAdded) fragmentManager?.run { beginTransaction()?.remove(this@ActivityResultFragment)?.commit() }
        }
    }
}
