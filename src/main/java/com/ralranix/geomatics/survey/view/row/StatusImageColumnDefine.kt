/*
 * Column that picks one image from a fixed list of drawable resource ids, using an Int row value
 * as the index.
 */
package com.ralranix.geomatics.survey.view.row

import android.content.Context
import android.view.View
import android.widget.ImageView

class StatusImageColumnDefine(vararg val images: Int) : ColumnDefine() {

    override fun createView(context: Context): View {
        val view = ImageView(context)

        view.scaleType = ImageView.ScaleType.CENTER
        return view
    }

    override fun updateView(view: View?, value: Any?) {
        if (view == null || value == null) return
        if (value !is Int) return
        if (view !is ImageView) return
        val index = value as? Int ?: -1
        // For images (a, b), value 1 shows b, while -1 or 2 is out of range and leaves the current
        // image unchanged.
        if (index in 0..(images.size - 1)) {
            view.setImageResource(images[index])
        }
    }
}
