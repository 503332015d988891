/*
 * Opens the start-point and range picker for a route-settings fragment and applies its choices
 * back to the host. On click it computes the highest selectable index from the land's reference
 * lines. It then seeds a RouteRangeFragment with that range, the host's start and end indexes and
 * the start point's ordinal, and loads it into fl_advance. Range changes and start-point changes
 * update the host and rebuild the route.
 */
package com.ralranix.geomatics.survey.component.flight.route

import android.view.View
import com.ralranix.geomatics.repository.model.land.StartPointEnum
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.survey.R

/**
 * 起点和范围弹窗
 */
class RouteRangeClickListener(private val fragment: RouteSettingsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val land = fragment.land
        // For GRID planning both reference-line lists count: 5 lines in refLine1 and 4 in refLine2
        // give a max index of 8. Otherwise only refLine1 counts, so 5 lines give 4.
        var max = if (fragment.land.planingType == PlanningTypeEnum.GRID) {
            fragment.land.refLine1.size + fragment.land.refLine2.size - 1
        } else {
            fragment.land.refLine1.size - 1
        }
        val fragment = RouteRangeFragment().apply {
            this.land = land
            mMin = 0
            mMax = max
            mStart = this@RouteRangeClickListener.fragment.startIndex
            mEnd = this@RouteRangeClickListener.fragment.endIndex
            mStartPoint = land.startPoint.ordinal
            mOnRangeChangedListener = object : RouteRangeFragment.OnRangeChangedListener {
                override fun onRangeChanged(start: Int, end: Int) {
                    this@RouteRangeClickListener.fragment.startIndex = start
                    this@RouteRangeClickListener.fragment.endIndex = end
                    // The range text is refreshed before the rebuild, so the label follows every
                    // change.
                    this@RouteRangeClickListener.fragment.updateRangeText(start, end)
                    this@RouteRangeClickListener.fragment.buildRoute()
                }

                // Stop events are ignored; the route is already rebuilt on every onRangeChanged.
                override fun onRangeChangedStop() {
                }
            }
            mOnStartPointChangedListener = object :RouteRangeFragment.OnStartPointChangedListener {
                override fun onStartPointChanged(startPoint: Int) {
                    // Ordinals outside the enum are dropped silently. With four enum values, only
                    // 0 to 3 change the start point and trigger a rebuild.
                    if (startPoint >= 0 && StartPointEnum.values().size > startPoint) {
                        land.startPoint = StartPointEnum.values()[startPoint]
                        this@RouteRangeClickListener.fragment.buildRoute()
                    }
                }

            }
        }
        this@RouteRangeClickListener.fragment.loadRootFragment(R.id.fl_advance, fragment)
    }
}
