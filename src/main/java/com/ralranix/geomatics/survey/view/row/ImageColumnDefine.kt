/*
 * Column showing a fixed star image whose visibility follows a Boolean row value.
 */
package com.ralranix.geomatics.survey.view.row

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.ralranix.geomatics.survey.R

class ImageColumnDefine : ColumnDefine() {

    override fun createView(context: Context): View {
        val view = ImageView(context)
        view.setImageResource(R.mipmap.ic_star_on)
        view.scaleType = ImageView.ScaleType.CENTER
        // Hidden until bound; INVISIBLE, unlike GONE, keeps the cell's share of the row width.
        view.visibility = View.INVISIBLE
        return view
    }

    override fun updateView(view: View?, value: Any?) {
        if (view == null) return
        // Only true shows the star; false, null or any non-Boolean value hides it.
        view.visibility =
            if (value is Boolean) if (value) View.VISIBLE else View.INVISIBLE else View.INVISIBLE
    }
}
