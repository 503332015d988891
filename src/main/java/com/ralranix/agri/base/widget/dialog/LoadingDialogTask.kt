/*
 * Shows a LoadingDialog, runs runAction in a SingleTask, and closes the dialog when the task
 * succeeds, fails or is interrupted. The result or error goes to the callbacks set with success
 * and error. runAction gets this task, so its body can call setMessage to update the dialog while
 * it runs.
 */
package com.ralranix.agri.base.widget.dialog

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.ralranix.agri.common.executor.SingleTask

open class LoadingDialogTask<RESULT>(
    val loading: LoadingDialog,
    val runAction: (LoadingDialogTask<RESULT>) -> RESULT
) {

    private var _task: SingleTask<RESULT>? = null
    private var successAction: ((RESULT) -> Unit)? = null
    private var errorAction: ((Throwable) -> Unit)? = null

    fun setMessage(message: String): LoadingDialogTask<RESULT> {
        loading.setMessage(message)
        return this
    }

    fun setMessage(@StringRes message: Int): LoadingDialogTask<RESULT> {
        loading.setMessage(message)
        return this
    }

    fun success(action: (RESULT) -> Unit): LoadingDialogTask<RESULT> {
        successAction = action
        return this
    }

    fun error(action: (Throwable) -> Unit): LoadingDialogTask<RESULT> {
        errorAction = action
        return this
    }

    fun show(fragmentManager: FragmentManager): LoadingDialogTask<RESULT> {
        loading.show(fragmentManager)
        // Each outcome dismisses the dialog first. The callbacks are read when the task reports,
        // so success or error set after show still apply if set before completion.
        _task = object : SingleTask<RESULT>() {
            override fun onTaskRun(): RESULT {
                return runAction.invoke(this@LoadingDialogTask)
            }
        }.success {
            loading.dismiss()
            successAction?.invoke(it)
        }.error {
            loading.dismiss()
            errorAction?.invoke(it)
        }.interrupted {
            loading.dismiss()
        }.start()
        return this
    }

    fun dismiss(){
        loading.dismiss()
        _task?.cancel()
    }
}
