/*
 * Builds small status popups, such as a loading spinner or an icon with a short caption, on a
 * centered panel. Builder stores the icon type, drawable and caption. create assembles a
 * TipDialogView, adds the icon view and then the caption TextView, and sets the panel as content.
 * The builder keeps the caption view it created, and the dialog later reaches it through
 * updateTipWord to change the caption in place.
 */
package com.ralranix.deviceactivation.widget.dialog

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.util.DisplayUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.LoadingView

class TipDialog(var builder: Builder, context: Context, theme: Int = R.style.TipDialog) : BaseDialog(context, theme) {
    init {
        // Outside touches never dismiss this dialog. Back-key cancel starts off, but
        // Builder.create overrides it, and the no-argument create enables it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
    /**
     * Compares against the builder's original caption, which this method never updates. If no
     * caption view was created because the caption was empty, the call changes nothing.
     */
    fun updateTipWord(tipWord: String){
        if (tipWord != builder.mTipWord) {
            val tipText = builder.getTipText()
            tipText?.text = tipWord
        }
    }
    class Builder(var mContext: Context){
        companion object {
            /**
             * Only ICON_TYPE_LOADING and ICON_TYPE_ICON add a view in create. ICON_TYPE_NOTHING
             * and ICON_TYPE_SUCCESS add no icon view, though any non-zero type still gives the
             * caption a top margin.
             */
            const val ICON_TYPE_NOTHING = 0
            const val ICON_TYPE_LOADING = 0x01
            const val ICON_TYPE_SUCCESS = 0x02
            const val ICON_TYPE_ICON = 0x03
        }

        @Retention(AnnotationRetention.SOURCE)
        annotation class IconType

        @IconType
        private var mCurrentIconType: Int = 0
        private var mResId: Int? = null
        /**
         * Set only by create, and only when the caption is non-empty. Creating again from the same
         * builder replaces it.
         */
        private var mTipTextView: TextView? = null
        var mTipWord: CharSequence? = null

        fun setIconType(iconType: Int): Builder{
            this.mCurrentIconType = iconType
            return this
        }
        fun setDrawableId(resId: Int): Builder {
            mResId = resId
            return this
        }
        fun setTipWord(tipWord: CharSequence): Builder{
            this.mTipWord = tipWord
            return this
        }
        fun create(): TipDialog{
            return create(true)
        }
        fun create(cancelable: Boolean): TipDialog{
            return create(cancelable, R.style.TipDialog)
        }
        fun getTipText(): TextView? {
            return mTipTextView
        }
        /**
         * Children are added with the icon first and the caption second, so the vertical panel
         * shows the icon above the text. Both use wrap-content params (-2 is
         * LayoutParams.WRAP_CONTENT).
         */
        private fun create(cancelable: Boolean, theme: Int): TipDialog{
            val dialog = TipDialog(this, mContext, theme)
            dialog.setCancelable(cancelable)
            val context = dialog.context
            val view =
                TipDialogView(
                    context
                )
            when (mCurrentIconType) {
                ICON_TYPE_LOADING -> {
                    val loadingView = LoadingView(context)
                    loadingView.setColor(ResUtil.getColor(R.color.activation_color_white))
                    view.addView(loadingView, LinearLayout.LayoutParams(-2, -2))
                }
                ICON_TYPE_ICON -> {
                    val iconView: ImageView =
                        AppCompatImageView(
                            context
                        )
                    // ICON_TYPE_ICON requires setDrawableId to have been called, otherwise
                    // mResId!! throws. A null drawable leaves the image view empty, but the view
                    // is still added.
                    val drawable = ResUtil.getDrawable(context, mResId!!)
                    if (drawable != null) {
                        iconView.setImageDrawable(drawable)
                    }
                    view.addView(iconView, LinearLayout.LayoutParams(-2, -2))
                }
            }
            if (!mTipWord.isNullOrEmpty()) {
                val tipTextView =
                    TextView(
                        context
                    )
                this.mTipTextView = tipTextView
                tipTextView.ellipsize = TextUtils.TruncateAt.END
                tipTextView.gravity = Gravity.CENTER
                tipTextView.setTextColor(
                    ResUtil.getColor(
                        R.color.activation_color_white
                    )
                )
                // The 14sp size is converted to pixels by DisplayUtil and applied in PX units, so
                // it is not scaled a second time.
                tipTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtil.sp2px(14).toFloat())
                tipTextView.text = mTipWord
                view.addView(
                    tipTextView,
                    onCreateTextLayoutParams(context, mCurrentIconType)
                )
            }
            dialog.setContentView(view)
            return dialog
        }

        fun onCreateTextLayoutParams(
            context: Context,
            iconType: Int
        ): LinearLayout.LayoutParams {
            val params = LinearLayout.LayoutParams(-2, -2)
            // For example, ICON_TYPE_LOADING gives a 12dp top margin separating the text from the
            // spinner, while ICON_TYPE_NOTHING leaves the caption with no margin.
            if (iconType != ICON_TYPE_NOTHING) {
                params.topMargin =
                    DisplayUtil.dpToPx(12)
            }
            return params
        }
    }
    class TipDialogView(context: Context) : LinearLayout(context) {
        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            // Equal 16dp padding on all sides surrounds the centered vertical stack.
            val padding: Int = DisplayUtil.dpToPx(16)
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(R.drawable.tip_dialog_view_bg)
        }
    }
}
