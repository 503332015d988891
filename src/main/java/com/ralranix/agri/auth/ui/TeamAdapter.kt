/*
 * Binds TeamBean items to auth_item_team rows, setting only the team name text. A null model
 * leaves that text view empty, because a null text is shown as blank.
 */
package com.ralranix.agri.auth.ui

import android.view.View
import android.widget.TextView
import com.xa.xdk.R
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.cloud.agri.model.TeamBean

class TeamAdapter : XAdapter<TeamBean, RVHolder>(R.layout.auth_item_team) {
    override fun fillData(rvHolder: RVHolder, position: Int, model: TeamBean?) {
        val tvItemName = rvHolder.getView<TextView>(R.id.auth_tv_item_team_name)
        tvItemName.text = model?.name
    }
}
