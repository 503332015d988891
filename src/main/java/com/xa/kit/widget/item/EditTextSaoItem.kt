/*
 * Wraps an EditText (sao_edit) and a clear icon (sao_clear) in one FrameLayout. It is configured
 * from XML attributes or at runtime through properties whose setters write straight into the inner
 * views. The init block inflates the layout and applies the attributes through those same setters.
 * It attaches editWatcher only after that, so the initial text fires no callback. From then on
 * each text change runs editWatcher, which toggles the clear icon and passes the Editable to
 * volatileAffterTextChange, and tapping the clear icon empties the text, which runs the watcher in
 * turn.
 */
package com.xa.kit.widget.item

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.xa.xdk.R

class EditTextSaoItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Runs after every text change once init has finished, including changes made through
     * textMessage and by the clear icon; null means no callback.
     */
    var volatileAffterTextChange: ((Editable?) -> Unit)? = null
    var textSize: Float = 0f
        set(value) {
            field = value
            // Zero or negative leaves the layout's own size, which is the case when
            // android:textSize is absent. The value is in pixels: 16sp at a scaled density of 2
            // arrives as 32 and is applied as 32px.
            if (value > 0) findViewById<EditText>(R.id.sao_edit).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                field
            )
        }

    var inputType: Int = 0
        set(value) {
            field = value
            // Setting an input type makes the EditText install its own key listener, so calling
            // this after setDigits can replace the digits filter.
            findViewById<EditText>(R.id.sao_edit).inputType = field
        }

    /**
     * The getter ignores the backing field and returns the view's current hint.
     */
    var hideMessage: String = ""
        get() = findViewById<EditText>(R.id.sao_edit).hint.toString()
        set(value) {
            field = value
            Log.i("ypz", value)
            findViewById<EditText>(R.id.sao_edit).hint = field
        }

    var clearVisiEnable: Boolean = true
        set(value) {
            field = value;
            // INVISIBLE rather than GONE, so the icon keeps its space in the layout and the text
            // field does not shift.
            findViewById<ImageView>(R.id.sao_clear).visibility =
                if (field && textMessage.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }

    /**
     * The getter returns the live EditText content, so typed text is seen without going through
     * the setter.
     */
    var textMessage: String = ""
        get() = findViewById<EditText>(R.id.sao_edit).text.toString()
        set(value) {
            field = value;
            // Once editWatcher is attached, this fires afterTextChanged and therefore
            // volatileAffterTextChange.
            findViewById<EditText>(R.id.sao_edit).setText(field, TextView.BufferType.EDITABLE)
        };

    var textColor: Int = Color.parseColor("#333333")
        set(value) {
            field = value
            findViewById<EditText>(R.id.sao_edit).setTextColor(field)
        }

    private val editWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


        }

        override fun afterTextChanged(s: Editable?) {
            // Visibility only changes while clearVisiEnable is true; with it false the icon keeps
            // whatever state the setter left.
            if (clearVisiEnable) findViewById<ImageView>(R.id.sao_clear).visibility =
                if (s?.isEmpty() == true) View.INVISIBLE else View.VISIBLE
            volatileAffterTextChange?.invoke(s);
        }

    }

    init {
        LayoutInflater.from(context).inflate(R.layout.kit_widget_saoitem_edittext, this)
        val a = context.obtainStyledAttributes(attrs, R.styleable.EditTextSaoItem)
        hideMessage = a.getString(R.styleable.EditTextSaoItem_android_hint) ?: ""
        Log.i("ypz", "hideMessage" + hideMessage)
        textMessage = a.getString(R.styleable.EditTextSaoItem_android_text) ?: ""

        clearVisiEnable = a.getBoolean(R.styleable.EditTextSaoItem_saoClearVisible, true)

        textSize = a.getDimensionPixelSize(R.styleable.EditTextSaoItem_android_textSize, 0).toFloat()
        // Without android:textColor the color comes from the base_color_black resource instead of
        // the property's initial value.
        textColor = a.getColor(R.styleable.EditTextSaoItem_android_textColor, resources.getColor(R.color.base_color_black))
        // Without android:inputType this keeps the inflated field's own input type.
        inputType = a.getInt(R.styleable.EditTextSaoItem_android_inputType, findViewById<EditText>(R.id.sao_edit).inputType);
        findViewById<ImageView>(R.id.sao_clear).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the Editable in place still triggers editWatcher, which hides the icon
                // and notifies the callback.
                if (clearVisiEnable) findViewById<EditText>(R.id.sao_edit).editableText.clear()
            }
        })
        setHintTextColorValue(
            a.getColor(
                R.styleable.EditTextSaoItem_android_textColorHint, Color.parseColor("#999999")
            )
        )
        // Runs after inputType so the DigitsKeyListener is the last key listener installed; an
        // empty or missing android:digits leaves the current listener.
        setDigits(a.getString(R.styleable.EditTextSaoItem_android_digits) ?: "");
        a.recycle();
        findViewById<EditText>(R.id.sao_edit).addTextChangedListener(editWatcher);
        // Overrides the visibility chosen by the clearVisiEnable setter: the icon starts hidden
        // even when android:text gave initial text, and shows after the first edit.
        if (clearVisiEnable) findViewById<ImageView>(R.id.sao_clear).visibility =
            View.INVISIBLE;
    }

    fun setDigits(digits: String) {
        if (digits.isNotEmpty())
            findViewById<EditText>(R.id.sao_edit).keyListener = DigitsKeyListener.getInstance(digits);
    }

    /**
     * Takes a color resource id and resolves it, while setHintTextColorValue takes an already
     * resolved ARGB int.
     */
    fun setHintTextColor(color: Int) {
        findViewById<EditText>(R.id.sao_edit).setHintTextColor(resources.getColor(color))
    }

    fun setHintTextColorValue(color: Int) {
        findViewById<EditText>(R.id.sao_edit).setHintTextColor(color)
    }


}
