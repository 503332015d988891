/*
 * Shows a dialog saying there is no 3D map. One button just closes it, and the know-more button
 * closes it and then calls the optional listener.
 */
package com.ralranix.geomatics.data.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseSurveyDialog

class No3DMapDialog : BaseSurveyDialog() {
    /**
     * Set by the caller. If it is null, the know-more button only closes the dialog.
     */
    var listener: KnowMoreListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_no_3d_map)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_yes).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btn_know_more).setOnClickListener {
            dismiss()
            listener?.onKnowMore()
        }
    }

    interface KnowMoreListener {
        fun onKnowMore()
    }
}
