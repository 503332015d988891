/*
 * Holds one land plot as a mutable model: its metadata, boundary polygons with their split lines
 * and regions, recorded shapes, obstacles, no-spray zones, markers, and a block of spray and
 * safety-distance settings. Every nested class is a plain holder whose fields have defaults, so a
 * fresh instance is usable without setup. Lists declared val can be filled but not reassigned,
 * while var lists can be swapped whole. The companion constants supply the defaults for version
 * and for the ExtendBean settings.
 */
package com.ralranix.cloud.agri.model

class LandBean {
    var bounds_area_size: Double = 0.0
    var create_at: Long = 0
    var id: Long = 0
    /**
     * Defaults to VERSION, so a new instance reports 4.
     */
    var version: Int = VERSION
    var guid: String = ""
    var name: String = ""
    var user_uid: String = ""
    val tags: MutableList<String> = mutableListOf()
    var type: Int = 1
    var source: Int = 2
    val bounds = mutableListOf<BoundBean>()
    val records = mutableListOf<RecordBean>()
    val obstacles = mutableListOf<ObstacleBean>()
    val nosprays = mutableListOf<NoSprayBean>()
    val markers = mutableListOf<MarkerBean>()
    /**
     * A fresh ExtendBean starts with a spray width of 3.0 and each safe distance at 1.5.
     */
    var extends = ExtendBean()

    companion object {
        const val VERSION = 4
        const val SPRAY_WIDTH = 3.0
        const val NOSPRAY_BOUND_SAFE_DISTANCE = 1.5
        const val OBSTACLE_BOUND_SAFE_DISTANCE = 1.5
        const val BOUND_SAFE_DISTANCE = 1.5
    }

    class BoundBean {
        var id: Long = 0
        var type: Int = 0
        var name: String = ""
        /**
         * BoundExtendsBean carries the area and the split data. Its three fields start at zero and
         * empty lists.
         */
        val extends = BoundExtendsBean()
        val points = mutableListOf<PointBean>()
    }

    class BoundExtendsBean {
        var area_size: Double = 0.0
        var split_lines: MutableList<SplitLineBean> = mutableListOf()
        var split_regions: MutableList<SplitRegionBean> = mutableListOf()
    }

    class SplitRegionBean {
        var areaSize: Double = 0.0
        /**
         * Defaults to null, so readers must handle a region without a direction line.
         */
        var directLine: DirectLineBean? = null
        var id: Long = 0
        var isEnable: Boolean = true
        val points = mutableListOf<RegionPoint>()
        val refLines = mutableListOf<RefLineBean>()
    }

    /**
     * RegionPoint is not a data class, so two DirectLineBean values are equal only when they hold
     * the very same point objects, not just the same coordinates.
     */
    data class DirectLineBean(val start: RegionPoint, val end: RegionPoint)

    class SplitLineBean {
        var id: Int = 0
        var points: MutableList<RegionPoint> = mutableListOf()
    }

    /**
     * Carries only lat and lng. It has no altitude or source data, unlike PointBean.
     */
    class RegionPoint {
        var lat: Double = 0.0
        var lng: Double = 0.0
    }

    class RecordBean {
        var id: Long = 0
        var type: Int = 0
        var name: String = ""
        val extends = RecordExtendsBean()
        val points = mutableListOf<PointBean>()
    }

    class RecordExtendsBean {
        var area_size: Double = 0.0
        /**
         * Starts as a CenterBean at zero altitude and coordinates rather than null.
         */
        var center: CenterBean = CenterBean()
        var length: Double = 0.0
        var radius: Double = 0.0
        var radius_offset: Double = 0.0
    }

    class CenterBean {
        var alt: Double = 0.0
        var lat: Double = 0.0
        var lng: Double = 0.0
    }

    class ObstacleBean {
        var id: Long = 0
        var type: Int = 0
        var name: String = ""
        val points = mutableListOf<PointBean>()
        val extends = ObstacleExtendsBean()
    }

    class ObstacleExtendsBean {
        var area_size: Double = 0.0
    }

    class NoSprayBean {
        var id: Long = 0
        var type: Int = 0
        var name: String = ""
        val points = mutableListOf<PointBean>()
        val extends = NoSprayExtendsBean()
    }

    class NoSprayExtendsBean {
        var area_size: Double = 0.0
    }

    class MarkerBean {
        var id: Long = 0
        var type: Int = 0
        var name: String = ""
        val points = mutableListOf<PointBean>()
        val extends = MarkerExtendsBean()
    }

    class MarkerExtendsBean {
        var area_size: Double = 0.0
    }

    class ExtendBean {
        var is_spray_width_self_adjust: Boolean = false
        var modify_at: Long = 0
        /**
         * Each default reads a companion constant, so changing a constant changes only instances
         * created afterwards.
         */
        var spray_width: Double = SPRAY_WIDTH
        var bound_safe_distance: Double = BOUND_SAFE_DISTANCE
        var obstacle_bound_safe_distance: Double = OBSTACLE_BOUND_SAFE_DISTANCE
        var noSpray_bound_safe_distance: Double = NOSPRAY_BOUND_SAFE_DISTANCE
        /**
         * This is a list of RefPointBean. It is separate from the nullable DirectLineBean held by
         * each SplitRegionBean.
         */
        val directLine = mutableListOf<RefPointBean>()
        var reference_lines: MutableList<RefLineBean> = mutableListOf()
    }

    class RefLineBean {
        var id: Int = 0
        var type: Int = 0
        val points = mutableListOf<RefPointBean>()
    }

    class PointBean {
        var alt: Double = 0.0
        var alt_offset: Double = 0.0
        var alt_type: Int = 0
        var alt_valid: Boolean = false
        /**
         * Both basepoint and create_by may be null, and basepoint starts as null.
         */
        var basepoint: BaseBean? = null
        var create_at: Long = 0
        var create_by: String? = null
        var lat: Double = 0.0
        var lng: Double = 0.0
        var source: Int = 0
    }

    class BaseBean {
        var alt: Double = .0
        var lat: Double = .0
        var lng: Double = .0
        /**
         * The ids and accuracy start at -1 rather than 0, unlike the coordinates above.
         */
        var base_id: Long = -1
        var accuracy: Int = -1
        var bs_id: Long = -1
    }

    class RefPointBean {
        var alt: Double = 0.0
        var lat: Double = 0.0
        var lng: Double = 0.0
        var type: Int = 0
    }
}
