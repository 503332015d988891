/*
 * Binds each BottomSeekItem to one row of the bottom seek list, filling its icon, title and
 * message views.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.geomatics.survey.R

class BottomSeekAdapter :
    BaseQuickAdapter<BottomSeekItem, BaseViewHolder>(R.layout.geosurvey_fragment_bottom_seek_item) {

    /**
     * The setters chain because each one returns the same holder.
     */
    override fun convert(helper: BaseViewHolder, item: BottomSeekItem) {
        helper.setImageResource(R.id.img_icon, item.img)
            .setText(R.id.tv_title, item.title)
            .setText(R.id.tv_msg, item.msg)
    }

}
