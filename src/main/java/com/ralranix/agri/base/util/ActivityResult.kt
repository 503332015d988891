/*
 * Launches an activity for a result by attaching a helper fragment that carries the intent and the
 * success callback.
 */
package com.ralranix.agri.base.util

import android.content.Intent
import androidx.fragment.app.FragmentActivity

class ActivityResult {
    var success: ((Intent) -> Unit)? = null
    fun startActivityForResult(activity: FragmentActivity, intent: Intent): ActivityResult {
        ActivityResultFragment()
            .apply {
                this.intent = intent
                // The callback is copied at this point, so set success before calling.
                this.success = this@ActivityResult.success
            }.run {
                activity.supportFragmentManager
                    .beginTransaction()
                    .add(this, this::class.java.simpleName)
                    .commit()
            }
        return this
    }
}
