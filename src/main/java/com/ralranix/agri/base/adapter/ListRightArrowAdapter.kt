/*
 * Shows each string as a row title in the arrow layout; bind ignores isSelected, but the base
 * adapter still sets the row view's selected flag.
 */
package com.ralranix.agri.base.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.geomatics.R

class ListRightArrowAdapter : AbstractSelectAdapter<String>(R.layout.item_arrow_right) {

    override fun bind(holder: BaseViewHolder, title: String, isSelected: Boolean) {
        holder.setText(R.id.tv_title, title)
    }
}
