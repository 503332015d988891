/*
 * Shows a name label beside a text value. The constructor inflates the layout, finds both text
 * views and sets the name from the SurveyLibNamedView name attribute. The setters then change the
 * value text and its style.
 */
package com.ralranix.geomatics.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewDebug;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.ralranix.geomatics.R;

public class TextNamedView extends FrameLayout {
    private TextView tv_name;
    private TextView tv_text;

    public TextNamedView(Context context) {
        this(context, null);
    }

    public TextNamedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextNamedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Unlike NumberNamedView, there is no edit-mode check, so the layout is inflated in the
        // layout editor too.
        LayoutInflater.from(context).inflate(R.layout.survey_lib_named_view_text, this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_text = (TextView) findViewById(R.id.tv_text);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SurveyLibNamedView, defStyleAttr, 0);
        try {
            // 设置label
            setName(a.getString(R.styleable.SurveyLibNamedView_name));
        } finally {
            a.recycle();
        }
    }

    public void setName(CharSequence name) {
        // Null becomes empty text, so a missing name attribute leaves the label blank.
        tv_name.setText(name == null ? "" : name);
    }

    public void setText(CharSequence value) {
        tv_text.setText(value == null ? "" : value);
    }

    public void setText(int resId) {
        tv_text.setText(resId);
    }

    @ViewDebug.ExportedProperty(category = "text")
    public void setTextSize(float textSize) {
        // Passes through to TextView.setTextSize(float), which treats the size as scaled pixels
        // (sp).
        tv_text.setTextSize(textSize);
    }

    public void setTextColor(@ColorInt int color) {
        tv_text.setTextColor(color);
    }
}
