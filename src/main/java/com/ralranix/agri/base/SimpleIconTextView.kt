/*
 * Shows an icon and a text label from an inflated layout and keeps them in step with the icon,
 * text and iconPadding properties. Each setter stores its value and calls update, which does
 * nothing until both child views have been found. All constructors end in the three-argument one,
 * which reads android:text and android:src, inflates the layout into this view, copies the enabled
 * state to the children and then runs update once. setEnabled keeps the children's enabled state
 * matching the parent's afterwards.
 */
package com.ralranix.agri.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.xdk.R
import com.ralranix.agri.base.widget.WidgetUtil

class SimpleIconTextView:FrameLayout{
    private var iv_icon: ImageView? = null
    private var tv_text:TextView? = null
    /**
     * A resource id of 0 means no icon: update hides the image view instead of showing an empty
     * one.
     */
    var icon:Int = 0
        set(value) {
            field = value
            // During construction, before the children are inflated, update() does nothing and
            // initView applies the value; after that every change shows at once.
            update()
        }
    var text:String? = null
        set(value) {
            field = value
            update()
        }

    /**
     * Passed through WidgetUtil.px2dp and truncated to an int before becoming the icon's bottom
     * margin.
     */
    var iconPadding:Int = 8
        set(value) {
            field = value
            update()
        }

    constructor(context: Context): this(context,null)

    constructor(context: Context,attrs: AttributeSet?):this(context,attrs,0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    private fun update(){
        if(context != null && iv_icon != null && tv_text != null) {
            iv_icon?.visibility = if (icon == 0) View.GONE else View.VISIBLE
            iv_icon?.setImageResource(icon)
            // The margin is only applied when the icon sits in a ConstraintLayout; under any other
            // parent iconPadding has no effect.
            if(iv_icon?.layoutParams is ConstraintLayout.LayoutParams){
                val params = iv_icon!!.layoutParams as ConstraintLayout.LayoutParams
                params.bottomMargin = WidgetUtil.px2dp(context,iconPadding).toInt()
            }
            tv_text?.text = text
        }
    }

    private fun initView(attrs: AttributeSet?) {
        if(context != null) {
            // The TypedArray must be recycled after use, and the finally block does so even if
            // reading an attribute throws.
            context.obtainStyledAttributes(attrs, R.styleable.SimpleIconTextView).apply {
                try {
                    // Attributes are read before inflation. The setters' update() does nothing
                    // because the children do not exist yet.
                    text = getString(R.styleable.SimpleIconTextView_android_text)
                    icon = getResourceId(R.styleable.SimpleIconTextView_android_src, 0)
                } finally {
                    recycle()
                }
            }
        }
        inflate(context, R.layout.base_widget_simple_icon_textview, this)
        // If the layout lacks either id, the field stays null and update never changes the views.
        iv_icon = findViewById<ImageView>(R.id.iv_icon)?.apply {
            isEnabled = this@SimpleIconTextView.isEnabled
        }
        tv_text = findViewById<TextView>(R.id.tv_text)?.apply {
            isEnabled = this@SimpleIconTextView.isEnabled
        }
        update()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // During construction the children do not exist yet; they copy isEnabled when they are
        // inflated.
        tv_text?.isEnabled = enabled
        iv_icon?.isEnabled = enabled
    }

    private fun initEditModeView(context: Context,attrs: AttributeSet?) {
        var layout = ConstraintLayout(context).also {
            this.addView(it)
        }
        // Both ids are made before either view is added because the image's constraints already
        // refer to the text's id.
        val ivdId = View.generateViewId()
        val tvId = View.generateViewId()
        layout.addView(ImageView(context).apply {
            id = ivdId
            setImageResource(android.R.drawable.ic_secure)
            // The image and text form a packed vertical chain between the parent's top and bottom,
            // so they stay together and are centered vertically. The text's start and end match
            // the image's, which centers it under the icon.
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToTop = tvId
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
        })

        layout.addView(TextView(context).apply {
            id = tvId
            setText("Icon Text")
            textSize = 12f
            layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                topToBottom = ivdId
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ivdId
                endToEnd = ivdId
            }
        })
    }
}
