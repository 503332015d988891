/*
 * Requests the processing-queue entries for a task name from the image service and shows the first
 * entry's state in the fragment's progress item. A result with no entries changes nothing.
 * Otherwise the entry's type picks a status text and one of the fragment's deal handlers. On
 * failure the progress item shows a network error with a reconnect button that calls
 * fragment.updateTaskTime again for the land.
 */
package com.ralranix.geomatics.survey.component.photo

import android.text.Html
import android.view.View
import com.ralranix.agri.account.AccountManager
import com.ralranix.geomatics.cloud.ImageService
import com.ralranix.geomatics.cloud.model.image.TaskTimeResult
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.photo.upload.ProgressItemView
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.executor.SimpleTask
import timber.log.Timber

class TaskTimeTask(private val fragment: PhotosCopyFragment, private val taskName: String) : SimpleTask<List<TaskTimeResult>?>(){

    override fun run(): List<TaskTimeResult>? {
        // The request runs synchronously with the user's guid, the task name and the project
        // type's ordinal; a non-success response or an empty body yields null instead of a list.
        val response =
                ImageService.api.getTaskTime(AccountManager.instance.user.guid, taskName,
                        fragment.land.projectType.ordinal).execute()
        var dataList: List<TaskTimeResult>? = null
        if (response.isSuccessful) {
            val result = response.body()
            if (result != null) {
                dataList = result.data
            }
        }
        return dataList
    }

    override fun onSuccess(result: List<TaskTimeResult>?) {
        if (result.isNullOrEmpty()) {
            Timber.d("null or empty")
            return
        } else {
            for (r in result) {
                Timber.d(r.toString())
            }
        }
        // Only the first entry drives the display; the rest are just logged.
        val currentTask = result[0]//当前处理的Task
        // getString needs an attached fragment, so this check has to come before the status
        // strings are built.
        if (!fragment.isAdded) return
        val status: CharSequence = when (currentTask.type) {
            1 -> {
                Res.getString(R.string.photo_upload_solution_status_queue)
            }
            2 -> {
                // For type 2, an available ETA is formatted into an HTML string resource; without
                // one, a calculating-time text is shown instead.
                if (currentTask.time != null) {
                    Html.fromHtml(fragment.getString(R.string.surveymian_eta_time, currentTask.time))
                }else{
                    fragment.getString(R.string.surveymain_calculating_estimated_time)
                }
            }
            3 -> {
                fragment.getString(R.string.photo_upload_solution_status_pause)
            }
            4 -> {
                fragment.getString(R.string.photo_upload_solution_status_error)
            }
            5 -> {
                fragment.getString(R.string.photo_upload_solution_status_complete)
            }
            6 -> {
                fragment.getString(R.string.photo_upload_solution_status_timeout)
            }
            else -> {
                fragment.getString(R.string.photo_uplaod_solution_status_idle)
            }
        }
        // These resets run for every type, including 3 and 6, which then get no handler below.
        fragment.setIvWarningVisibility(View.GONE)
        fragment.view!!.findViewById<ProgressItemView>(R.id.progress_data)
            .setBtnActionVisibility(View.GONE)
        fragment.view!!.findViewById<ProgressItemView>(R.id.progress_data).setTvProgressTitle(
            fragment.getString(
                R.string.surveymain_process_data
            ), ProgressItemView.PROGRESS_DOING
        )
        // Only type 2 uses the status text computed above; type 1 passes the whole entry to
        // dealWaiting.
        when (currentTask.type) {
            1 -> {
                fragment.dealWaiting(currentTask)
            }
            2 -> {
                fragment.dealing(status)
            }
            4 -> {
                fragment.dealError()
            }
            5 -> {
                fragment.dealSuccess()
            }
            else -> {
            }
        }
    }

    override fun onError(error: Throwable) {
        Timber.d(error.message)
        // The view is checked because every step below looks up the progress item through view!!.
        if (!fragment.isAdded || fragment.view == null) return
        fragment.view!!.findViewById<ProgressItemView>(R.id.progress_data).setTvProgressTitle(
            fragment.getString(
                R.string.surveymain_network_disconnected
            ), ProgressItemView.PROGRESS_DOING
        )
        fragment.view!!.findViewById<ProgressItemView>(R.id.progress_data).setTvIndex(fragment.STEP_DEAL, ProgressItemView.PROGRESS_ERROR)
        fragment.view!!.findViewById<ProgressItemView>(R.id.progress_data).apply {
            setBtnActionVisibility(View.VISIBLE)
            setBtnActionText(fragment.getString(R.string.surveymain_reconnect))
            setBtnActionBackground(R.color.white)
            setBtnActionStrokeData(1, R.color.base_color_text_light_99)
            setBtnActionTextColor(R.color.base_color_text)
            // Retrying goes through fragment.updateTaskTime with the land's guid instead of
            // re-running this task directly.
            setBtnActionClickListener { _ ->
                fragment.updateTaskTime(fragment.land.guid)
            }
        }
        fragment.setIvWarningVisibility(View.VISIBLE)
        fragment.setTvRightTipsText(fragment.getString(R.string.surveymain_verify_internet_connectivity))

    }
}
