/*
 * Binds waiting-task rows for item_waitting_tasks. Each row shows the task name, marks the row
 * whose name equals currTaskName as current, and fills the state and estimated-time texts from the
 * item.
 */
package com.ralranix.geomatics.survey.component.photo

import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.geomatics.survey.R
import timber.log.Timber

class WaittingTasksAdapter : XAdapter<WaittingTasksAdapter.WaittingTasksItem, RVHolder>(R.layout.item_waitting_tasks) {

    class WaittingTasksItem {
        var name: String? = null
        /**
         * Holds a Spanned or a String; fillData checks for Spanned first and casts any other
         * non-null value to String.
         */
        var status: Any? = null//状态
        var time: String? = null//预估时间
    }

    /**
     * Must be assigned before the first row is bound, since fillData reads it for every item.
     */
    lateinit var currTaskName: String

    override fun fillData(h: RVHolder, position: Int, item: WaittingTasksItem?) {
        super.fillData(h, position, item)
        if (item == null) {
            return
        }
        h.getView<TextView>(R.id.tv_task_name).text = item.name
        Timber.d("currTaskName=$currTaskName, itemTaskName=${item.name}")
        if (currTaskName == item.name) {
            h.getView<TextView>(R.id.tv_current).visibility = View.VISIBLE
        } else {
            h.getView<TextView>(R.id.tv_current).visibility = View.GONE
        }
        val tvState = h.getView<TextView>(R.id.tv_state)
        val tvTime = h.getView<TextView>(R.id.tv_time)
        if(item.status is Spanned){
            tvState.text = item.status as Spanned
        }else if(item.status != null) {
            tvState.text = item.status as String
        }
        // A null time hides the time view with GONE.
        if(item.time != null){
            tvTime.visibility = View.VISIBLE
            tvTime.text = item.time
        }else{
            tvTime.visibility = View.GONE
        }
    }
}
