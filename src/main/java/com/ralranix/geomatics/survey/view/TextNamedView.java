/*
 * Shows a name label next to a text value. A layout is inflated into this frame, and its two
 * TextViews are kept for later updates. The name can be set from the NamedView name attribute in
 * XML. Both CharSequence setters turn null into an empty string.
 */
package com.ralranix.geomatics.survey.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewDebug;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralranix.geomatics.survey.R;

public class TextNamedView extends FrameLayout {

    private TextView tv_name;
    private TextView tv_text;

    public TextNamedView(Context context) {
        this(context, null);
    }

    public TextNamedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextNamedView(final Context context, AttributeSet attrs,
                          final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.named_view_text, this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_text = (TextView) findViewById(R.id.tv_text);
        // The attribute is resolved through the theme so style values apply, and the array is
        // recycled in finally even if setName throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.NamedView, defStyleAttr, 0);
        try {
            setName(a.getString(R.styleable.NamedView_name));
        } finally {
            a.recycle();
        }
    }

    public void setName(CharSequence name) {
        tv_name.setText(name == null ? "" : name);
    }

    public void setText(CharSequence text) {
        tv_text.setText(text == null ? "" : text);
    }

    public void setText(int res) {
        tv_text.setText(res);
    }

    /**
     * The annotation exposes this to view debugging tools under the text category. The size is in
     * scaled pixels, as TextView.setTextSize(float) uses.
     */
    @ViewDebug.ExportedProperty(category = "text")
    public void setTextSize(float size) {
        tv_text.setTextSize(size);
    }

    public void setTextColor(int color) {
        tv_text.setTextColor(color);
    }

}
