/*
 * Shows or hides a progress panel in response to ProgressEvent posted on Bus. It subscribes only
 * between onResume and onPause, so events posted while the fragment is paused never reach it, and
 * handlers run on the main thread, where touching views is allowed.
 */
package com.ralranix.geomatics.survey.component.flight

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.Bus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TaskProgressFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_task_progress
    }

    override fun onResume() {
        super.onResume()
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgressEvent(event: ProgressEvent) {
        if (event.visiable) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_root).visibility = View.VISIBLE

            // A null message changes only the visibility and keeps the text from an earlier event.
            if (event.msg != null) {
                requireView().findViewById<TextView>(R.id.tv_process_msg).text = event.msg
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_root).visibility = View.GONE
        }

    }
}
