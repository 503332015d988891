/*
 * Runs callbacks on the main thread and skips them when a Fragment owner is detached. Other owners
 * fall back to running the action inline or posting it to XDK.handler.
 */
@file:JvmName("XDKKt")

package com.xa.xdk.common

import android.app.Activity
import android.os.Looper

import androidx.fragment.app.Fragment

private fun runOnUI(action: () -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
        action()
    } else {
        XDK.handler.post(action)
    }
}

fun <T> T.postUI(action: () -> Unit) {
    if (this is Fragment) {
        if (!isAdded) {
            return
        } else {
            // If an added Fragment has no Activity, the action is dropped.
            val activity = activity ?: return
            activity.runOnUiThread(action)
            return
        }
    }
    // A finishing Activity falls through to runOnUI, so the action still runs.
    if (this is Activity) {
        if (!isFinishing) {
            runOnUiThread { action() }
            return
        }
    }
    runOnUI(action)
}

/**
 * postUI(owner) { } form of owner.postUI { }: the same Fragment and Activity checks apply to owner.
 */
@JvmName("postUIFor")
fun postUI(owner: Any?, action: () -> Unit) {
    owner.postUI(action)
}
