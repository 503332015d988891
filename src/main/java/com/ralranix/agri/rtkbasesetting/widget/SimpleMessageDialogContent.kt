/*
 * Provides dialog content made of a message and an optional icon, inflated again by
 * onCreateContentView on each call.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.rtkbasesetting.R

class SimpleMessageDialogContent(val message: CharSequence) : DialogContentViewHolder {
    /**
     * 0 means no icon; the message-only constructor leaves it at 0.
     */
    private var iconResId: Int = 0

    constructor(icon: Int, message: CharSequence) : this(message) {
        this.iconResId = icon
    }
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.rtkbasesetting_dialog_content_message, container, false)
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        tvMessage.text = message
        // With iconResId 0 the image view is set to GONE, so it takes no room.
        if (iconResId != 0) {
            ivIcon.setImageResource(iconResId)
            ivIcon.visibility = View.VISIBLE
        } else {
            ivIcon.visibility = View.GONE
        }
        return view
    }

}
