/*
 * A FrameLayout that inflates a row with a title, a text, a description and a trailing img_more
 * image, and maps each property straight onto those views. The init block reads the XML attributes
 * once, recycles the array, then assigns them through the same setters so their visibility rules
 * also run at creation. Clicks on ctn_item and img_more reach the stored callbacks only while the
 * matching clickable flag is true, and that flag is checked at click time.
 */
package com.xa.kit.widget.item

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.xa.xdk.R
import kotlinx.android.synthetic.main.kit_widget_saoitem_h56_text.view.*

class TestSaoItemH56 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    // Read inside the ctn_item listener on each click, so changing it later takes effect without
    // registering again; unlike navigationActionClickable, it changes no view.
    var actionClickable = false
    private var onClickAction: ((TestSaoItemH56) -> Unit)? = null

    var title: CharSequence?
        get() = tv_title.text
        set(value) {
            tv_title.text = value
        }
    var text: CharSequence?
        get() = tv_text.text
        set(value) {
            // A null value becomes "", so tv_text gets a non-null value and is hidden when there
            // is nothing to show.
            textValue = value ?: ""
            tv_text.text = textValue
            tv_text.isVisible = textValue.isNotEmpty()
        }
    // Its initializer runs before the init block because it is declared above it, so the text
    // assigned in init is not reset to "".
    private var textValue: CharSequence = ""
    var textColor: Int
        get() = tv_text.currentTextColor
        set(value) {
            tv_text.setTextColor(value)
        }
    var description: CharSequence?
        get() = tv_description.text
        set(value) {
            tv_description.text = value
            tv_description.isVisible = !value.isNullOrEmpty()
        }
    var navigationActionClickable = false
        set(value) {
            field = value
            // isEnabled is read only when this flag is assigned, so the image does not follow
            // later enabled changes until the flag is set again.
            img_more.isVisible = value && isEnabled
        }
    private var navigationAction: (() -> Unit)? = null

    init {
        // Passing this as root attaches the inflated children here, which the synthetic view
        // references in every setter need; it must come first.
        LayoutInflater.from(context).inflate(R.layout.kit_widget_saoitem_h56_text, this)
        context.obtainStyledAttributes(attrs, R.styleable.TestSaoItemH56).apply {
            val cActionClickable = getBoolean(R.styleable.TestSaoItemH56_saoActionClickable, false)
            val cNavigationActionClickable =
                getBoolean(R.styleable.TestSaoItemH56_saoNavigationActionClickable, false)
            val cTitle = getString(R.styleable.TestSaoItemH56_saoTitle)
            val cText = getString(R.styleable.TestSaoItemH56_saoText)
            val cTextColor =
                getColor(R.styleable.TestSaoItemH56_saoTextColor, Color.parseColor("#999999"))
            val cDescription = getString(R.styleable.TestSaoItemH56_saoDescription)
            // Every value is copied into a local before recycle, because the TypedArray must not
            // be read afterwards.
            recycle()
            title = cTitle
            text = cText
            textColor = cTextColor
            description = cDescription
            actionClickable = cActionClickable
            navigationActionClickable = cNavigationActionClickable
        }
    }

    fun setOnClickAction(action: (TestSaoItemH56) -> Unit) {
        onClickAction = action
        // Each call registers a new listener; the lambda reads onClickAction when clicked, so the
        // latest action is the one invoked.
        ctn_item.setOnClickListener {
            if (actionClickable) onClickAction?.invoke(this)
        }
    }

    fun setNavigationAction(action: () -> Unit) {
        navigationAction = action
        // Same pattern as setOnClickAction, but guarded by navigationActionClickable and calling
        // the action with no argument.
        img_more.setOnClickListener {
            if (navigationActionClickable) navigationAction?.invoke()
        }
    }
}
