/*
 * Shows a labelled number with a unit. The constructor inflates a layout of three text views, sets
 * up a default number format and reads the name attribute. The setters then fill in the name, the
 * formatted value and the unit text.
 */
package com.ralranix.geomatics.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.ralranix.geomatics.R;
import com.dorravia.support.unit.base.Unit;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberNamedView extends FrameLayout {
    private TextView tv_name;
    private TextView tv_value;
    private TextView tv_unit;
    private NumberFormat mNumberFormat;

    public NumberNamedView(Context context) {
        this(context, null);
    }

    public NumberNamedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberNamedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In edit mode nothing is inflated, so the text views and the format stay null and only
        // construction works there.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.survey_lib_named_view_number, this);

            tv_name = (TextView) findViewById(R.id.tv_name);
            tv_value = (TextView) findViewById(R.id.tv_value);
            tv_unit = (TextView) findViewById(R.id.tv_unit);

            // Default format: no grouping and at most one fraction digit, so 1234.56 shows as
            // 1234.6.
            mNumberFormat = new DecimalFormat();
            mNumberFormat.setGroupingUsed(false);
            mNumberFormat.setMaximumFractionDigits(1);

            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.SurveyLibNamedView, defStyleAttr, 0);
            // A missing name attribute gives null, which setName shows as empty text. The finally
            // block recycles the TypedArray even if setName throws.
            try {
                // 设置label
                setName(a.getString(R.styleable.SurveyLibNamedView_name));
            } finally {
                a.recycle();
            }
        }
    }

    public void setName(String name) {
        tv_name.setText(name == null ? "" : name);
    }

    public void setName(int resId) {
        tv_name.setText(resId);
    }

    public void setValue(Number value) {
        // setNumberFormat accepts null, which falls back to the plain string form, so 1234.56
        // stays 1234.56.
        if (mNumberFormat == null) {
            tv_value.setText(String.valueOf(value));
        } else {
            tv_value.setText(mNumberFormat.format(value));
        }
    }

    public void setUnit(Unit unit) {
        // A null unit leaves the previous unit text in place, unlike setUnitText(null), which
        // clears it.
        if (unit == null) {
            return;
        }
        setUnitText(unit.getSymbol());
    }

    public void setUnitText(String unit) {
        tv_unit.setText(unit == null ? "" : unit);
    }

    public NumberFormat getNumberFormat() {
        return mNumberFormat;
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.mNumberFormat = numberFormat;
    }

    public void setValueTextColor(@ColorInt int color) {
        tv_value.setTextColor(color);
    }
}
