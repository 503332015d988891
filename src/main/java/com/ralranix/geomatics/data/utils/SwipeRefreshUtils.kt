/*
 * Fills a BGA normal refresh header with localized texts for the pull-down, refreshing, release
 * and load-more states, each read through Res.getString from string resources, so the header shows
 * the current locale's wording.
 */
package com.ralranix.geomatics.data.utils

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import com.xa.xdk.common.Res
import com.ralranix.geomatics.survey.R

object SwipeRefreshUtils {

    fun setSwipeRefreshText(refreshViewHolder: BGANormalRefreshViewHolder) {
        refreshViewHolder.setPullDownRefreshText(Res.getString(R.string.refresh_view_message_drop_down_update))
        refreshViewHolder.setRefreshingText(Res.getString(R.string.refresh_view_message_updating))
        refreshViewHolder.setReleaseRefreshText(Res.getString(R.string.refresh_view_message_update_completed))

        refreshViewHolder.setLoadingMoreText(Res.getString(R.string.refresh_view_message_loading_more))
    }

}
