/*
 * Shows optional caller-supplied content above an OK button and runs a callback when that button
 * is pressed. contentViewHolder and okButtonAction must be set before the view is created. The
 * holder builds its view into ctn_content, and the button dismisses the dialog before running the
 * action.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ralranix.agri.base.widget.dialog.AbstractDialog
import com.ralranix.agri.rtkbasesetting.R

class OkDialog : AbstractDialog() {
    var contentViewHolder: DialogContentViewHolder? = null
    var okButtonAction: (() -> Unit)? = null
    override fun getLayoutId(): Int {
        return R.layout.rtkbasesetting_dialog_yesno
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        // Fixed width taken from dialog_width_l; the height wraps the content.
        dialogWidth = context.resources.getDimensionPixelSize(R.dimen.dialog_width_l)
        dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT
        // Without a content holder, ctn_content stays empty and only the button is shown.
        if (contentViewHolder != null) {
            val ctnContent = view.findViewById<ViewGroup>(R.id.ctn_content)
            val child = contentViewHolder?.onCreateContentView(LayoutInflater.from(context), ctnContent)
            ctnContent.addView(child)
        }
        requireView().findViewById<Button>(R.id.btn_yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                okButtonAction?.invoke()
            }
        })
    }
}
