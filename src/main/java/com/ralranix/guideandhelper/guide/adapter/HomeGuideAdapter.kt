/*
 * Binds home guide pages from ItemHomeGuide resources and shows the start and review buttons only
 * at the last position. Taps go to the Listener set through setListener. The review button also
 * hides both buttons itself before it calls review().
 */
package com.ralranix.guideandhelper.guide.adapter

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.geomatics.survey.R

class HomeGuideAdapter : XAdapter<ItemHomeGuide, RVHolder>(
    R.layout.item_home_guide
) {

    interface Listener{
        fun review()
        fun end()
    }

    private var mListener: Listener? = null

    /**
     * Returns this for chaining; until it is called, button taps do nothing.
     */
    fun setListener(listener:Listener):HomeGuideAdapter{
        this.mListener = listener
        return this
    }

    override
    fun fillData(rvHolder: RVHolder, position: Int, model: ItemHomeGuide?) {
        val ivShow: ImageView = rvHolder.getView(R.id.iv_show)
        val shortDescription: TextView = rvHolder.getView(R.id.tv_short_description)
        val longDescription: TextView = rvHolder.getView(R.id.tv_long_description)
        val btnStart: Button = rvHolder.getView(R.id.btn_start)
        val btnReview: TextView = rvHolder.getView(R.id.btn_review)

        model?.let {
            ivShow.setImageResource(model.imageId)
            shortDescription.setText(model.shortDescriptionId)
            longDescription.setText(model.longDescriptionId)
        }

        // Both branches set visibility because holders are reused, so an earlier page never shows
        // buttons left over from the last one.
        if (position==itemCount-1){
            btnStart.visibility = View.VISIBLE
            btnReview.visibility = View.VISIBLE
        }else{
            btnStart.visibility = View.GONE
            btnReview.visibility = View.GONE
        }

        btnReview.setOnClickListener {
            // Hidden directly on the views, and a later bind of the last position shows them
            // again.
            btnStart.visibility = View.GONE
            btnReview.visibility = View.GONE
            mListener?.review()
        }
        btnStart.setOnClickListener {
            mListener?.end()
        }
    }

}
