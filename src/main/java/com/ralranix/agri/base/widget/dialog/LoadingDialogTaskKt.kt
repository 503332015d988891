/*
 * Wraps this dialog and a block with the task as receiver in a LoadingDialogTask.
 */
@file:JvmName("LoadingDialogTaskKt")

package com.ralranix.agri.base.widget.dialog

fun <R> LoadingDialog.task(runnable: LoadingDialogTask<R>.() -> R): LoadingDialogTask<R> {
    return object : LoadingDialogTask<R>(this, runnable) {

    }
}
