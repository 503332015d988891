/*
 * Open DialogFragment base that turns its dialog into a side panel pinned to one edge.
 * onCreateDialog drops the title and lets outside taps cancel. onStart reshapes the window on
 * every start, then runs the slide-in animation on the content view once per fragment instance.
 */
package com.ralranix.agri.base.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.animation.TranslateAnimation
import androidx.fragment.app.DialogFragment

/**
 * Side sheet: a dialog pinned to the end edge at full height that slides in from that edge.
 * Subclasses supply the content in onCreateView; its own width is kept (WRAP_CONTENT window).
 * A tap outside the sheet closes it.
 */
open class SlideDialog : DialogFragment() {

    /** Slide-in time in milliseconds. */
    protected open var slideDuration = 250L

    /**
     * Kept per instance, so a recreated fragment, for example after a configuration change, starts
     * false and slides in again.
     */
    private var slidIn = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Returns when there is no dialog or window. The window settings are reapplied on each
        // start, after super.onStart() has shown the dialog.
        val window = dialog?.window ?: return
        // The transparent drawable replaces the default dialog frame, so only the subclass content
        // is visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setGravity(Gravity.END or Gravity.TOP)
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Slides only on the first start, not when the app comes back to the foreground.
        if (slidIn) return
        slidIn = true
        // With no content view the flag is still set, and no animation runs.
        view?.let { content ->
            // Starts one full width outside the end edge and moves into place.
            val slideIn = TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f
            )
            // The duration is read at start time, so a subclass that overrides slideDuration
            // changes the speed.
            slideIn.duration = slideDuration
            content.startAnimation(slideIn)
        }
    }
}
