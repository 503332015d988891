/*
 * On click, asks for confirmation in a yes/no warning dialog and calls fragment.recopy() only when
 * the user picks yes.
 */
package com.ralranix.geomatics.survey.component.photo

import android.view.View
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.geomatics.survey.R

class RecopyClickListener(private val fragment: PhotosCopyFragment): View.OnClickListener {

    override fun onClick(v: View?) {
        val contentStr = fragment.getString(R.string.surveymain_recopy_dialog)
        Dialogs.warningYesNo(contentStr)
            .setOnYesClick {
                fragment.recopy()
            }.show(fragment.fragmentManager)
    }
}
