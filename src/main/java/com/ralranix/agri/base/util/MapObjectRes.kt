/*
 * Holds the colors and dimensions used to draw map objects, read through Res into two shared
 * holder instances. Both color and dimen are built when MapObjectRes is first accessed, and every
 * field is a val, so the values are never re-read after that; a later resource or configuration
 * change is not reflected. Fields are grouped by object kind (bounds, obstacles, unspray areas,
 * routes, split lines and AI objects), each with line, fill and point variants.
 */
package com.ralranix.agri.base.util

import com.xa.xdk.R
import com.xa.xdk.common.Res

object MapObjectRes {
    /**
     * Built on first access of MapObjectRes, reading every color field in declaration order.
     */
    val color = MapObjectColor()
    val dimen = MapObjectDimen()

    class MapObjectColor {
        val TEXT = Res.getColor(R.color.base_map_text)
        val TEXT_SHADOW = Res.getColor(R.color.base_map_text_shadow)

        val COLOR_SELECTED = Res.getColor(R.color.base_map_color_selected)
        val COLOR_SELECTED_2 = Res.getColor(R.color.base_map_color_selected_2)
        val COLOR_UNSELECTED = Res.getColor(R.color.base_map_color_unselected)
        val COLOR_DISABLED = Res.getColor(R.color.base_map_color_disable)
        val COLOR_DISABLED_FILL = Res.getColor(R.color.base_map_color_disable_fill)

        val POINT_SELECTED = Res.getColor(R.color.base_map_selected_point)
        val POINT_SELECTED_BORDER = Res.getColor(R.color.base_map_selected_point_border)
        val POINT_LAST = Res.getColor(R.color.base_map_last_point)
        val POINT_LAST_BORDER = Res.getColor(R.color.base_map_last_point_border)

        val BOUND = Res.getColor(R.color.base_map_bound)
        val BOUND_FILL = Res.getColor(R.color.base_map_bound_fill)
        // BOUND_FILL, BOUND_UNACTIVATED_FILL and BOUND_ACTIVATED_FILL all read
        // base_map_bound_fill, so activation leaves the bound fill color unchanged.
        val BOUND_UNACTIVATED_FILL = Res.getColor(R.color.base_map_bound_fill)
        val BOUND_ACTIVATED_FILL = Res.getColor(R.color.base_map_bound_fill)
        // Each point group has a plain color plus an activated color and an activated border
        // color; the same triple repeats for obstacles, unspray areas, routes and split lines.
        val BOUND_POINT = Res.getColor(R.color.base_map_bound_point)
        val BOUND_POINT_ACTIVATED = Res.getColor(R.color.base_map_bound_point_activated)
        val BOUND_POINT_ACTIVATED_BORDER = Res.getColor(R.color.base_map_bound_point_activated_border)

        val OBSTACLE = Res.getColor(R.color.base_map_obstacle)
        val OBSTACLE_FILL = Res.getColor(R.color.base_map_obstacle_fill)
        // Reads the same resource as OBSTACLE_FILL.
        val OBSTACLE_ACTIVATED_FILL = Res.getColor(R.color.base_map_obstacle_fill)
        val OBSTACLE_POINT = Res.getColor(R.color.base_map_obstacle_point)
        val OBSTACLE_POINT_ACTIVATED = Res.getColor(R.color.base_map_obstacle_point_activated)
        val OBSTACLE_POINT_ACTIVATED_BORDER = Res.getColor(R.color.base_map_obstacle_point_activated_border)

        val UNSPRAY = Res.getColor(R.color.base_map_unspray)
        val UNSPRAY_FILL = Res.getColor(R.color.base_map_unspray_fill)
        // Reads the same resource as UNSPRAY_FILL.
        val UNSPRAY_ACTIVATED_FILL = Res.getColor(R.color.base_map_unspray_fill)
        val UNSPRAY_POINT = Res.getColor(R.color.base_map_unspray_point)
        val UNSPRAY_POINT_ACTIVATED = Res.getColor(R.color.base_map_unspray_point_activated)
        val UNSPRAY_POINT_ACTIVATED_BORDER = Res.getColor(R.color.base_map_unspray_point_activated_border)

        val ROUTE = Res.getColor(R.color.base_map_route)
        val ROUTE_FILL = Res.getColor(R.color.base_map_route_fill)
        val ROUTE_ACTIVATED = Res.getColor(R.color.base_map_route_activated)
        // Unlike ROUTE_ACTIVATED, the activated fill reuses base_map_route_fill, so only the route
        // line color changes on activation.
        val ROUTE_ACTIVATED_FILL = Res.getColor(R.color.base_map_route_fill)
        val ROUTE_POINT = Res.getColor(R.color.base_map_route_point)
        val ROUTE_POINT_ACTIVATED = Res.getColor(R.color.base_map_route_point_activated)
        val ROUTE_POINT_ACTIVATED_BORDER = Res.getColor(R.color.base_map_route_point_activated_border)
        val ROUTE_START = Res.getColor(R.color.base_map_route_start)
        val ROUTE_GOHOME = Res.getColor(R.color.base_map_route_gohome)
        val ROUTE_DONE = Res.getColor(R.color.base_map_route_done)
        // This border shares the selected-object color resource rather than a route-specific one.
        val ROUTE_DONE_BORDER = Res.getColor(R.color.base_map_color_selected)

        val SPLIT_LINE = Res.getColor(R.color.base_map_split_line)
        val SPLIT_LINE_ACTIVATED = Res.getColor(R.color.base_map_split_line_activated)
        val SPLIT_LINE_POINT = Res.getColor(R.color.base_map_split_line_point)
        val SPLIT_LINE_POINT_ACTIVATED = Res.getColor(R.color.base_map_split_line_point_activated)
        val SPLIT_LINE_POINT_ACTIVATED_BORDER = Res.getColor(R.color.base_map_split_line_point_activated_border)
        // Split bounds reuse the bound resources; only SPLIT_BOUND_DISABLE_FILL differs, sharing
        // the disabled fill color.
        val SPLIT_BOUND = Res.getColor(R.color.base_map_bound)
        val SPLIT_BOUND_FILL = Res.getColor(R.color.base_map_bound_fill)
        val SPLIT_BOUND_DISABLE_FILL = Res.getColor(R.color.base_map_color_disable_fill)
        val SPLIT_BOUND_ACTIVATED_FILL = Res.getColor(R.color.base_map_bound_fill)

        // Unlike the other groups, AI objects read distinct resources for both the activated line
        // and the activated fill.
        val AI_OBJECT = Res.getColor(R.color.base_map_ai_object)
        val AI_OBJECT_FILL = Res.getColor(R.color.base_map_ai_object_fill)
        val AI_OBJECT_ACTIVATED = Res.getColor(R.color.base_map_ai_object_activated)
        val AI_OBJECT_ACTIVATED_FILL = Res.getColor(R.color.base_map_ai_object_activated_fill)

    }

    /**
     * Each value is whatever Res.getDimen returns for its resource, fetched once in the
     * constructor.
     */
    class MapObjectDimen {
        val TEXT_SIZE_1 = Res.getDimen(R.dimen.base_map_text_size_1)
        val TEXT_SIZE_2 = Res.getDimen(R.dimen.base_map_text_size_2)
        val TEXT_SIZE_3 = Res.getDimen(R.dimen.base_map_text_size_3)
        val TEXT_SIZE_4 = Res.getDimen(R.dimen.base_map_text_size_4)

        val TEXT_SHADOW_SIZE = Res.getDimen(R.dimen.base_map_text_shadow)

        val LINE_SIZE_1 = Res.getDimen(R.dimen.base_map_line_size_1)
        val LINE_SIZE_2 = Res.getDimen(R.dimen.base_map_line_size_2)

        val POINT_RADIUS = Res.getDimen(R.dimen.base_map_point_radius)
        val POINT_RADIUS_ACTIVATED = Res.getDimen(R.dimen.base_map_point_radius_activated)
        val POINT_RADIUS_LAST = Res.getDimen(R.dimen.base_map_point_radius_last)
        val POINT_RADIUS_SELECTED = Res.getDimen(R.dimen.base_map_point_radius_selected)

        val POINT_BORDER = Res.getDimen(R.dimen.base_map_point_border)

        val BOUND_BORDER = Res.getDimen(R.dimen.base_map_bound_border)
        /**
         * Split bounds use their own border width even though their colors reuse the bound
         * resources.
         */
        val BOUND_BORDER_SPLIT = Res.getDimen(R.dimen.base_map_bound_border_split)
        val OBSTACLE_BORDER = Res.getDimen(R.dimen.base_map_obstacle_border)
        val UNSPRAY_BORDER = Res.getDimen(R.dimen.base_map_unspray_border)

        val SPIRAL_BORDER = Res.getDimen(R.dimen.base_map_spiral_border)
        val ROUTE_BORDER = Res.getDimen(R.dimen.base_map_route_border)
    }
}
