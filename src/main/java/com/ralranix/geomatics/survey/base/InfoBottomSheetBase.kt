/*
 * Bottom sheet base that inflates a shared frame, puts a layout supplied by the subclass into its
 * content container and manages an optional title line. Subclasses give the layout id through
 * setContentView. They give the title through titleRes, which is used when it is any positive id,
 * or by overriding title(); a title assigned directly wins over both. The title setter only
 * touches the view once the fragment is added, so onViewCreated assigns the title again to put an
 * earlier value on screen. The background dim is lowered to 0.2 when the dialog is built.
 */
package com.ralranix.geomatics.survey.base

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.view.WhiteMask

abstract class InfoBottomSheetBase : BottomSheetDialogFragment() {

    val whiteMask = WhiteMask()

    @get:StringRes
    abstract val titleRes: Int

    var title = ""
        set(value) {
            field = value
            // Before the view exists the value is only stored and onViewCreated applies it later;
            // an empty title hides the text view rather than showing a blank line.
            if (isAdded && requireView().findViewById<TextView>(R.id.tv_title) != null) {
                if (TextUtils.isEmpty(title)) {
                    requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_title).text = title
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.info_bottom_sheet_base, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setDimAmount(0.2f)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LayoutInflater.from(context).inflate(setContentView(), requireView().findViewById<FrameLayout>(R.id.content), true)
        if (TextUtils.isEmpty(title)) {
            title = if (titleRes > 0) {
                Res.getString(titleRes)
            } else {
                title()
            }
        } else {
            // Assigning the title to itself runs the setter again now that the view exists, so a
            // title set before the sheet was shown is displayed here.
            title = title
        }
        whiteMask.wrap(requireView().findViewById<FrameLayout>(R.id.content))
    }

    abstract fun setContentView(): Int

    open fun title(): String {
        return ""
    }
}
