/*
 * Extension functions give a RecyclerView its layout manager, spacing decoration and adapter in
 * one call, and each one also turns off item animations. Every call adds one more decoration, so
 * calling a function twice on the same view stacks the spacing.
 */
package com.ralranix.geomatics.survey.view

import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter

fun RecyclerView.initGroupedLayout(adapter: GroupedRecyclerViewAdapter) {
    layoutManager =
        LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    // A fixed spacing of 2, passed as is rather than read from resources.
    val spacing = 2
    addItemDecoration(MarginItemDecoration(spacing))
    setItemAnimator(null)
    this.adapter = adapter

}

fun RecyclerView.initGridLayout(spanCount: Int, itemSpace: Int, adapter: BaseQuickAdapter<*, *>) {

    layoutManager = GridLayoutManager(context, spanCount)
    // Here itemSpace is a dimension resource ID, resolved to whole pixels.
    val spacing = context.resources.getDimensionPixelSize(itemSpace)
    val includeEdge = false
    addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, includeEdge))
    setItemAnimator(null)
    // bindToRecyclerView attaches the adapter to this view in place of assigning the adapter
    // property.
    adapter.bindToRecyclerView(this)

}


fun RecyclerView.initGridLayoutMarginDecoration(spanCount: Int, itemSpace: Int, adapter: BaseQuickAdapter<*, *>) {

    layoutManager = GridLayoutManager(context, spanCount)
    val spacing = context.resources.getDimensionPixelSize(itemSpace)
    addItemDecoration(MarginItemDecoration(spacing))
    setItemAnimator(null)
    adapter.bindToRecyclerView(this)
}


fun RecyclerView.initLinearLayout(itemSpace: Int, adapter: BaseQuickAdapter<*, *>) {

    layoutManager = LinearLayoutManager(context)

    itemAnimator = null

    overScrollMode = View.OVER_SCROLL_NEVER

    // Unlike the grid variants, this passes itemSpace straight through and does not look it up as
    // a resource.
    addItemDecoration(
        MarginItemDecoration(itemSpace)
    )

    adapter.bindToRecyclerView(this)
}


fun RecyclerView.initLinearLayoutDividerItemDecoration(adapter: BaseQuickAdapter<*, *>) {

    layoutManager = LinearLayoutManager(context)

    itemAnimator = null

    overScrollMode = View.OVER_SCROLL_NEVER

    addItemDecoration(
        DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
    )

    adapter.bindToRecyclerView(this)
}
