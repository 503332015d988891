/*
 * Column that shows a String value as text, with gravity set per instance and size and color taken
 * from app resources.
 */
package com.ralranix.geomatics.survey.view.row

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ralranix.geomatics.survey.R

class TextColumnDefine(var textGravity: Int = Gravity.START or Gravity.CENTER_VERTICAL) : ColumnDefine() {


    override fun createView(context: Context): View {
        val view = TextView(context)
        val res = context.resources
        view.gravity = textGravity
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops it from being scaled a
        // second time.
        view.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            res.getDimensionPixelSize(R.dimen.geosurvey_dimen_text_h5).toFloat()
        )
        view.setTextColor(res.getColor(R.color.geosurvey_color_text_4))
        return view
    }

    override fun updateView(view: View?, value: Any?) {
        if (view == null) return
        if (view !is TextView) return
        // Numbers and other non-String values show empty text, so callers must pass strings.
        if (value == null || value !is String)
            view.text = "" else
            view.text = value

    }
}
