/*
 * Shows the fixed activation-success layout with one OK button, which only dismisses the dialog;
 * no data is passed in or out.
 */
package com.ralranix.member.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.ralranix.member.R
import com.ralranix.member.base.BaseSurveyDialog

class ActivateOKDialog : BaseSurveyDialog() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_member_activate_ok)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btn_ok).setOnClickListener {
            dismiss()
        }
    }
}
