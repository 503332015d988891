/*
 * Binds each available Uav to a list row that shows its name and its serial prefixed with SN.
 */
package com.ralranix.geomatics.survey.component.device

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav

class UavAvailableAdapter : BaseQuickAdapter<Uav, BaseViewHolder>(R.layout.item_device_uav_available) {

    /**
     * Called for each bound row; the setText calls chain on the same holder.
     */
    override fun convert(helper: BaseViewHolder, item: Uav) {
        helper.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_sn, "SN ${item.sn}")

    }
}
