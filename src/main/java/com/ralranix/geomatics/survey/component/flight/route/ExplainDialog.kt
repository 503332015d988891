/*
 * Simple dialog showing a title and a message, with one button that dismisses it.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseSurveyDialog

class ExplainDialog : BaseSurveyDialog() {
    /**
     * Set both texts before the dialog's view is created, because they are read only in
     * onViewCreated.
     */
    var titleText = ""
    var messageText = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_explain)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty string keeps whatever text the layout already holds for that view.
        if (titleText.isNotEmpty())
            requireView().findViewById<TextView>(R.id.dialog_title).text = titleText
        if (messageText.isNotEmpty())
            requireView().findViewById<TextView>(R.id.dialog_message).text = messageText

        requireView().findViewById<TextView>(R.id.btn_sure).setOnClickListener {
            dismiss()
        }
    }
}
