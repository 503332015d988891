/*
 * Shows one text message with an OK button that dismisses the dialog. setMessage only stores the
 * text, and onViewCreated copies it into tv_message, so the text must be set before the view is
 * created; later calls do not change a dialog already shown.
 */
package com.ralranix.member.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralranix.member.R
import com.ralranix.member.base.BaseSurveyDialog

class MessageDialog : BaseSurveyDialog() {

    /**
     * Empty by default, so a dialog shown without setMessage shows blank text.
     */
    private var message: String = ""

    fun setMessage(message: String) {
        this.message = message
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_member_message)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvMessage = requireView().findViewById<TextView>(R.id.tv_message)
        tvMessage.text = message

        requireView().findViewById<Button>(R.id.btn_ok).setOnClickListener {
            dismiss()
        }
    }
}
