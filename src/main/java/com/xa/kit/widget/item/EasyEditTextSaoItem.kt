/*
 * A compound form field that inflates one layout holding a title, an EditText, a clear icon and
 * two tip lines (error and input), and exposes each child's text, color and size as properties.
 * Most setters store the value and push it straight to the child view, and several getters read
 * back from the view rather than the backing field. Every accessor calls findViewById, so the
 * layout must be inflated before any of them run, which init does first. Text changes flow through
 * one TextWatcher that updates the clear icon and asks volatileEditError whether the error line
 * should show.
 */
package com.xa.kit.widget.item

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.xa.xdk.R

class EasyEditTextSaoItem @JvmOverloads constructor(
    contexnt: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : FrameLayout(contexnt, attrs, defStyleAttr) {
    var titleMessage: String? = ""
        get() {
            return findViewById<TextView>(R.id.title).text.toString()
        }
        set(value) {
            field = value ?: ""
            findViewById<TextView>(R.id.title).setText(field)
        }
    var titleTextColor: Int = Color.parseColor("#333333")
        set(value) {
            field = value
            findViewById<TextView>(R.id.title).setTextColor(field)
        }
    var titleTextSize: Float = 0f
        get() {
            // Returns the TextView's current size in pixels, so it reports the layout's size even
            // when the setter skipped a zero.
            return findViewById<TextView>(R.id.title).textSize
        }
        set(value) {
            field = value
            // A size of 0, which is what init passes when the attribute is missing, leaves the
            // layout's size alone; sizes are applied as raw pixels.
            if (field > 0) {
                findViewById<TextView>(R.id.title)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, field)
            }
        }
    var editMessage: String? = ""
        get() {
            return findViewById<EditText>(R.id.sao_edit).text.toString()
        }
        set(value) {
            field = value ?: ""
            findViewById<EditText>(R.id.sao_edit).setText(field, TextView.BufferType.EDITABLE)
            // Reassigning the property to itself re-runs its setter, which recomputes error and
            // input tip visibility against the current messages.
            this.errorTipsVisienable = errorTipsVisienable
        }
    var editTextColor: Int = Color.parseColor("#333333")
        set(value) {
            field = value
            findViewById<EditText>(R.id.sao_edit).setTextColor(field)
        }
    var editTextSize: Float = 0f
        get() {
            return findViewById<EditText>(R.id.sao_edit).textSize
        }
        set(value) {
            field = value
            if (field > 0) {
                findViewById<EditText>(R.id.sao_edit)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, field)
            }
        }
    var hintMessage: String? = ""
        get() {
            return findViewById<EditText>(R.id.sao_edit).hint.toString()
        }
        set(value) {
            field = value ?: ""
            findViewById<EditText>(R.id.sao_edit).hint = field
        }
    var hintTextColor: Int = Color.parseColor("#999999")
        set(value) {
            field = value
            findViewById<EditText>(R.id.sao_edit).setHintTextColor(field)
        }
    /**
     * This property has no getter, so it returns the last value assigned, not the EditText's
     * current input type.
     */
    var inputType: Int = InputType.TYPE_CLASS_TEXT
        set(value) {
            field = value
            findViewById<EditText>(R.id.sao_edit).inputType = field
        }

    var defaultInputTipsVisiEnable = false
        set(value) {
            field = value
            this.errorTipsVisienable = errorTipsVisienable
        }
    fun setDigits(digits: String) {
        // An empty string leaves the key listener unchanged. Setting a key listener also replaces
        // the EditText's input type with the listener's, so a call after inputType takes
        // precedence.
        if (digits.isNotEmpty())
            findViewById<EditText>(R.id.sao_edit).keyListener = DigitsKeyListener.getInstance(digits)
    }

    /**
     * Called on every text change; returning true asks for the error line, and a null callback
     * always hides it.
     */
    var volatileEditError:((Editable?)->Boolean)? = null
    /**
     * 错误提示
     */
    var errorTipsMessage: String? = ""
        get() {
            return findViewById<TextView>(R.id.edit_error_tips).text.toString()
        }
        set(value) {
            field = value ?: ""
            findViewById<TextView>(R.id.edit_error_tips).text = field
        }
    var errorTipsTextColor: Int = Color.RED
        set(value) {
            field = value
            findViewById<TextView>(R.id.edit_error_tips).setTextColor(field)
        }
    var errorTipsTextSize: Float = 0f
        get() {
            return findViewById<TextView>(R.id.edit_error_tips).textSize
        }
        set(value) {
            field = value
            if (field > 0) {
                findViewById<TextView>(R.id.edit_error_tips).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    field
                )
            }
        }
    /**
     * 输入提示
     */
    var inputTipsMessage: String? = ""
        get() {
            return findViewById<TextView>(R.id.edit_input_tips).text.toString()
        }
        set(value) {
            field = value ?: ""
            findViewById<TextView>(R.id.edit_input_tips).setText(field)
            this.errorTipsVisienable = errorTipsVisienable
        }
    var inputTipsTextColor: Int = Color.RED
        set(value) {
            field = value
            findViewById<TextView>(R.id.edit_input_tips).setTextColor(field)
        }
    var inputTipsTextSize: Float = 0f
        get() {
            return findViewById<TextView>(R.id.edit_input_tips).textSize
        }
        set(value) {
            field = value
            if (field > 0) {
                findViewById<TextView>(R.id.edit_input_tips).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    field
                )
            }
        }

    /**
     * 错误提示是否显示
     */
    var errorTipsVisienable: Boolean = false
        set(value) {
            var msg = errorTipsMessage
            // The error line shows only if requested and errorTipsMessage is non-empty. For
            // example, true with an empty message stores false.
            field = value && !msg.isNullOrEmpty()
            findViewById<TextView>(R.id.edit_error_tips).visibility =
                    if (field) View.VISIBLE else View.GONE
            // The input tip is shown only when the error line is hidden, its message is non-empty
            // and defaultInputTipsVisiEnable is true. With all three met it becomes VISIBLE;
            // otherwise it is GONE.
            findViewById<TextView>(R.id.edit_input_tips).visibility = if (field) {
                View.GONE
            } else {
                if (inputTipsMessage.isNullOrEmpty() || !defaultInputTipsVisiEnable) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }

    var clearVisiEnable: Boolean = true
        set(value) {
            field = value
            // INVISIBLE rather than GONE keeps the icon's space, so the EditText does not shift
            // when the icon appears.
            findViewById<ImageView>(R.id.sao_clear).visibility = if (field && !editMessage.isNullOrEmpty()) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            // When clearVisiEnable is false the watcher stops touching the icon, so it keeps the
            // INVISIBLE state from the setter.
            if (clearVisiEnable) {
                findViewById<ImageView>(R.id.sao_clear).visibility = if (s?.isEmpty() == true) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }
            // This runs after every edit, including programmatic setText and the clear button, so
            // error visibility always reflects the latest text.
            this@EasyEditTextSaoItem.errorTipsVisienable = volatileEditError?.invoke(s) ?: false
        }
    }


    init {
        // Inflation must come first because every property setter below looks up child views.
        LayoutInflater.from(context).inflate(R.layout.kit_widget_saoitem_easy_edittext, this)
        val ta: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.EasyEditTextSaoItem)
        // Nullable strings from the TypedArray are turned into "" by the setters.
        this.titleMessage = ta.getString(R.styleable.EasyEditTextSaoItem_saoTitle)
        this.titleTextSize =
            ta.getDimensionPixelSize(R.styleable.EasyEditTextSaoItem_saoTitleTextSize, 0)
                .toFloat()
        // The current default color is passed as the fallback, so a missing attribute keeps it.
        this.titleTextColor =
            ta.getColor(R.styleable.EasyEditTextSaoItem_saoTitleTextColor, this.titleTextColor)

        this.editMessage = ta.getString(R.styleable.EasyEditTextSaoItem_saoText)
        this.editTextColor =
            ta.getColor(R.styleable.EasyEditTextSaoItem_saoTextColor, this.editTextColor)
        this.editTextSize =
            ta.getDimensionPixelSize(R.styleable.EasyEditTextSaoItem_saoTextSize, 0).toFloat()

        this.hintMessage = ta.getString(R.styleable.EasyEditTextSaoItem_android_hint)
        this.hintTextColor =
            ta.getColor(R.styleable.EasyEditTextSaoItem_android_textColorHint, this.hintTextColor)

        this.inputType = ta.getInt(
            R.styleable.EasyEditTextSaoItem_android_inputType,
            InputType.TYPE_CLASS_TEXT
        )
        // Applied after inputType so android:digits, when given, overrides the input type.
        this.setDigits(ta.getString(R.styleable.EasyEditTextSaoItem_android_digits) ?: "")
        // The watcher is attached after the initial text is set, so it does not fire for the XML
        // text.
        findViewById<EditText>(R.id.sao_edit).addTextChangedListener(watcher)
        this.errorTipsMessage = ta.getString(R.styleable.EasyEditTextSaoItem_saoErrorTipsMessage)
        this.errorTipsTextColor =
            ta.getColor(
                R.styleable.EasyEditTextSaoItem_saoErrorTipsTextColor,
                this.errorTipsTextColor
            )
        this.errorTipsTextSize =
            ta.getDimensionPixelSize(R.styleable.EasyEditTextSaoItem_saoErrorTipsTextSize, 0)
                .toFloat()

        this.inputTipsMessage = ta.getString(R.styleable.EasyEditTextSaoItem_saoInputTipsMessage)
        this.inputTipsTextColor =
            ta.getColor(
                R.styleable.EasyEditTextSaoItem_saoInputTipsTextColor,
                this.inputTipsTextColor
            )
        this.inputTipsTextSize =
            ta.getDimensionPixelSize(R.styleable.EasyEditTextSaoItem_saoInputTipsTextSize, 0)
                .toFloat()

        // Set after editMessage so the icon's first visibility reflects the initial text.
        this.clearVisiEnable = ta.getBoolean(R.styleable.EasyEditTextSaoItem_saoClearVisible, true)
        // The TypedArray is recycled only after every attribute has been read; no reads may
        // follow.
        ta.recycle()
        findViewById<ImageView>(R.id.sao_clear).setOnClickListener {
            if (clearVisiEnable) {
                // Clearing the editable fires the watcher, which hides the icon and re-evaluates
                // the error line.
                findViewById<EditText>(R.id.sao_edit).editableText.clear()
            }
        }
        findViewById<EditText>(R.id.sao_edit).setOnFocusChangeListener { v, ent ->
            focusCall?.invoke(v, ent)
        }
    }

    /**
     * Read at event time by the focus listener set in init, so it can be assigned after
     * construction.
     */
    var focusCall: ((View, Boolean) -> Unit)? = null
    val isEditFocus: Boolean
        get() {
            return findViewById<EditText>(R.id.sao_edit).hasFocus()
        }

}
