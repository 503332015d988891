/*
 * Shows a label, a formatted number and a unit side by side. A layout is inflated into this frame,
 * and the name, value and unit each go to their own TextView. The value passes through a
 * NumberFormat that callers may replace or set to null. The name can also come from the NamedView
 * name attribute in XML.
 */
package com.ralranix.geomatics.survey.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralranix.geomatics.survey.R;
import com.dorravia.support.unit.Unit;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberNamedView extends FrameLayout {

  private NumberFormat mNumberFormat;
  private TextView tv_name;
  private TextView tv_value;
  private TextView tv_unit;

  public NumberNamedView(Context context) {
    this(context, null);
  }

  public NumberNamedView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NumberNamedView(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // In the layout editor preview nothing is inflated, so the views and the format stay unset.
    if (isInEditMode()) {
      return;
    }
    LayoutInflater.from(context).inflate(R.layout.named_view_number, this);
    tv_name = findViewById(R.id.tv_name);
    tv_value = findViewById(R.id.tv_value);
    tv_unit = findViewById(R.id.tv_unit);
    // The default format has no grouping and at most one fraction digit, so 1234.56 is shown as
    // 1234.6.
    mNumberFormat = new DecimalFormat();
    mNumberFormat.setGroupingUsed(false);
    mNumberFormat.setMaximumFractionDigits(1);

    // The attribute is resolved through the theme so style values apply, and the TypedArray is
    // recycled in finally even if setName throws.
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
        R.styleable.NamedView, defStyleAttr, 0);
    try {
      setName(a.getString(R.styleable.NamedView_name));
    } finally {
      a.recycle();
    }
  }

  public void setName(String name) {
    this.tv_name.setText(name == null ? "" : name);
  }

  public void setName(int res) {
    this.tv_name.setText(res);
  }

  public void setValue(Number value) {
    // With no format the plain String.valueOf text is shown, so 1234.56 stays 1234.56.
    if (mNumberFormat == null) {
      tv_value.setText(String.valueOf(value));
    } else {
      tv_value.setText(mNumberFormat.format(value));
    }
  }

  /*
  Setter methods for unit
   */
  public void setUnit(Unit unit) {
    // A null unit leaves the current unit text as it is, while setUnitText(null) clears it.
    if (unit != null) {
      setUnitText(unit.getSymbol());
    }
  }

  public void setUnitText(String unit) {
    tv_unit.setText(unit == null ? "" : unit);
  }

  public NumberFormat getNumberFormat() {
    return mNumberFormat;
  }

  /**
   * The new format applies from the next setValue call, and text already shown is not reformatted.
   */
  public void setNumberFormat(NumberFormat mNumberFormat) {
    this.mNumberFormat = mNumberFormat;
  }

  public void setValueTextColor(int color) {
    tv_value.setTextColor(color);
  }
}
