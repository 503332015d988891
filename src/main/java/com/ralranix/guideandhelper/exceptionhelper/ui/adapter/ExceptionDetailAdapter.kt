/*
 * Fills each row of a numbered list of solution strings. It caches the tv_sn and tv_solution views
 * in the holder's reusedViews, so findViewById runs only when no TextView is cached yet.
 */
package com.ralranix.guideandhelper.exceptionhelper.ui.adapter

import android.view.View
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.geomatics.survey.R

class ExceptionDetailAdapter : XAdapter<String, RVHolder>(R.layout.item_solution) {

    override fun fillData(rvHolder: RVHolder, position: Int, solution: String?) {
        super.fillData(rvHolder, position, solution)
        // look the view up once and keep it in the holder's cache
        var snView = rvHolder.reusedViews.get(R.id.tv_sn)
        if (snView == null || snView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_sn)
            rvHolder.reusedViews.put(R.id.tv_sn, foundView)
            snView = foundView
        }
        (snView as TextView).text = ((if (solution != null) indexOf(solution) else -1) + 1).toString()+"、"
        var solutionView = rvHolder.reusedViews.get(R.id.tv_solution)
        if (solutionView == null || solutionView !is TextView) {
            val foundView: View = rvHolder.itemView.findViewById(R.id.tv_solution)
            rvHolder.reusedViews.put(R.id.tv_solution, foundView)
            solutionView = foundView
        }
        (solutionView as TextView).text = solution
    }
}
