/*
 * Provides dialog content with a message, an optional icon and an optional checkbox whose state
 * the caller reads back through isOptionChecked. The checkbox appears only when optionMessage is
 * given. Each click on it copies its checked state into optionChecked, which outlives the view.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.ralranix.agri.rtkbasesetting.R

class SimpleMessageWithOptionDialogContent(val message: CharSequence) : DialogContentViewHolder {
    private var iconResId: Int = 0
    private var optionChecked: Boolean = false
    /**
     * Null when built with the message-only constructor, which hides the checkbox and leaves
     * isOptionChecked false.
     */
    private var optionMessage: CharSequence? = null

    constructor(icon: Int, message: CharSequence, optionMessage: CharSequence) : this(message) {
        this.iconResId = icon
        this.optionMessage = optionMessage
    }
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.rtkbasesetting_dialog_content_message, container, false)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        val cbOption = view.findViewById<AppCompatCheckBox>(R.id.cb_option)
        if (iconResId != 0) {
            ivIcon.setImageResource(iconResId)
            ivIcon.visibility = View.VISIBLE
        } else {
            ivIcon.visibility = View.GONE
        }

        tvMessage.text = message

        if (optionMessage != null) {
            cbOption.visibility = View.VISIBLE
            cbOption.text = optionMessage
            // The state is stored on each click rather than read from the view at close time, so
            // it stays readable after the view is gone.
            cbOption.setOnClickListener {
                optionChecked = cbOption.isChecked
            }
        } else {
            cbOption.visibility = View.GONE
        }


        return view
    }

    val isOptionChecked: Boolean
        get() = this.optionChecked

}
