/*
 * Shows a two-button confirmation dialog whose content is assembled by a nested fluent builder.
 * Setters on Builder only record the title, message, button labels and listeners. Views are not
 * touched until onCreateDialogView inflates the layout and copies those values in. A single-button
 * mode hides the left button and the divider and restyles the right button. The dialog can be
 * dismissed with the back key or by a touch outside it.
 */
package com.ralranix.deviceactivation.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.widget.dialog.builder.ActivationDialogBaseBuilder

class ActivationDialog @JvmOverloads constructor(
    context: Context,
    theme: Int = R.style.ActivationDialog
) : BaseDialog(context, theme) {
    /**
     * Unlike TipDialog, this dialog may be dismissed with the back key and by touching outside it.
     */
    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    class Builder(var context: Context) :
        ActivationDialogBaseBuilder<Builder>(context) {
        private var mTitle: String? = null
        /**
         * Passed straight to the title TextView's gravity, so callers supply android.view.Gravity
         * flags.
         */
        private var mTitleGravity: Int = 17
        private var mMessage: String? = null
        private var onlyRight: Boolean = false
        /**
         * Button labels default to the cancel and confirm strings, which are read once when the
         * builder is constructed.
         */
        private var mLeftText = context.resources.getString(R.string.btn_cancel_text)
        private var mRightText = context.resources.getString(R.string.btn_sure_text)
        private var mLeftListener: DialogInterface.OnClickListener? = null
        private var mRightListener: DialogInterface.OnClickListener? = null
        init {
            // Starting empty keeps the title view hidden until setTitle receives non-empty text.
            mTitle = ""
        }
        override fun setTitle(resId: Int) = setTitle(mContext.resources.getString(resId))

        override fun setTitleGravity(gravity: Int): Builder{
            mTitleGravity = gravity
            return this
        }

        /**
         * Null or empty input is ignored and keeps the previous title. Any other text gets a
         * trailing space, so "Notice" is stored as "Notice ".
         */
        override fun setTitle(title: String?): Builder {
            if (null != title && title.isNotEmpty()) {
                mTitle = "$title "
            }
            return this
        }

        fun setMessage(message: String): Builder {
            mMessage = message
            return this
        }

        fun setLeftText(leftText: String): Builder {
            mLeftText = leftText
            return this
        }

        fun setRightText(rightText: String): Builder {
            mRightText = rightText
            return this
        }

        fun setLeftListener(listener: DialogInterface.OnClickListener): Builder {
            mLeftListener = listener
            return this
        }

        fun setRightListener(listener: DialogInterface.OnClickListener): Builder {
            mRightListener = listener
            return this
        }

        fun setRightTextOnly(): Builder {
            onlyRight = true
            return this
        }

        override fun onCreateDialogView(dialog: ActivationDialog): View {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_base, null)
            val titleTv = view.findViewById<TextView>(R.id.dialog_title)
            val messageTv = view.findViewById<TextView>(R.id.dialog_message)
            val leftBtn = view.findViewById<Button>(R.id.dialog_left_btn)
            val rightBtn = view.findViewById<Button>(R.id.dialog_right_btn)
            val splitLine = view.findViewById<View>(R.id.dialog_center_split)
            titleTv.gravity = mTitleGravity
            titleTv.text = mTitle
            messageTv.text = mMessage
            // Visibility follows the stored title, so a title that was never set stays GONE.
            titleTv.visibility = if (mTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            // In single-button mode the left button and divider are hidden and the right button
            // takes the one-button background. The left label is then never applied.
            if (onlyRight) {
                leftBtn.visibility = View.GONE
                splitLine.visibility = View.GONE
                rightBtn.setBackgroundResource(R.drawable.dialog_one_btn_bg)
            } else {
                leftBtn.visibility = View.VISIBLE
                splitLine.visibility = View.VISIBLE
                leftBtn.text = mLeftText
            }
            rightBtn.text = mRightText
            // Clicks report which as 0 for the left button and 1 for the right. With no listener
            // set, a click does nothing, and nothing here dismisses the dialog.
            leftBtn.setOnClickListener { mLeftListener?.onClick(dialog, 0) }
            rightBtn.setOnClickListener { mRightListener?.onClick(dialog, 1) }
            return view
        }
    }
}
