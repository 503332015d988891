/*
 * Fills each row of the exception list with a one-line question taken from a Solution's message
 * and cause, caching the tv_title view in the holder.
 */
package com.ralranix.guideandhelper.exceptionhelper.ui.adapter

import android.view.View
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.geomatics.survey.R
import com.ralranix.guideandhelper.exceptionhelper.model.Solution

class ExceptionsAdapter : XAdapter<Solution, RVHolder>(R.layout.item_arrow_right) {

    override fun fillData(rvHolder: RVHolder, position: Int, exception: Solution?) {
        super.fillData(rvHolder, position, exception)
        val title = exception?.message
        val cause = exception?.cause

        // look the view up once and keep it in the holder's cache
        var titleView = rvHolder.reusedViews.get(R.id.tv_title)
        if (titleView == null || titleView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_title)
            rvHolder.reusedViews.put(R.id.tv_title, foundView)
            titleView = foundView
        }
        (titleView as TextView).text = title + (if (cause.equals("")) "" else ",$cause") + "?"
    }
}
