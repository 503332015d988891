/*
 * Feeds GroupedRecyclerViewAdapter from a list of WarningGroup, where each group is a header
 * followed by one child row per warning, with no footers. The header of a hidden or empty group is
 * shrunk to zero size and set GONE rather than removed, so adapter group positions stay equal to
 * list indexes. setGroups replaces the list and addGroup extends it, and both call changeDataSet
 * to refresh every row.
 */
package com.ralranix.geomatics.survey.component.alarm.warningboard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder
import com.ralranix.geomatics.survey.R

class WarningStackAdapter(context: Context): GroupedRecyclerViewAdapter(context) {

    private var groups = arrayListOf<WarningGroup>()

    /**
     * hasFooter is false for every group, so these footer methods are stubs.
     */
    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {}

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder, groupPosition: Int) {
        val group = groups[groupPosition]
        // Example: a group with visible true but no warnings still has a header position, but it
        // collapses to zero size.
        if (group.visible && group.getItems().isNotEmpty()) {
            holder.setText(R.id.tv_title, group.title)

            // The layout params are changed in place on the item view.
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder.itemView.visibility = View.VISIBLE
        }
        else {
            val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
            // Zero width and height plus GONE make the header take no space while still holding
            // its position.
            params.height = 0
            params.width = 0
            holder.itemView.visibility = View.GONE
        }
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return R.layout.main_warning_stack_group
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun getGroupCount(): Int {
        return groups.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Counts are read from the group's live cache, so they reflect its latest put or remove at
        // the time of the call.
        return groups[groupPosition].getItems().size
    }

    override fun onBindChildViewHolder(
        holder: BaseViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        val warning = groups[groupPosition].getItems()[childPosition]
        // Only the message is shown; type and key are not displayed.
        holder.setText(R.id.tv_message, warning.message)
    }

    override fun getChildLayout(viewType: Int): Int {
        return R.layout.main_warning_stack_item
    }

    fun getGroups(): ArrayList<WarningGroup> {
        // Returns the list itself, so changes to it alter the adapter's data without any refresh.
        return groups
    }

    fun setGroups(groups: ArrayList<WarningGroup>) {
        // Keeps the caller's list by reference, not a copy.
        this.groups = groups
        changeDataSet()
    }

    fun addGroup(group: WarningGroup) {
        groups.add(group)
        changeDataSet()
    }
}
