/*
 * Turns a route and a DSM height grid into two H.GO tables: height samples spaced along the route
 * and, for each waypoint, the index of its sample. setGeometry builds a local projection whose
 * origin is the map's north-west corner. setWaypointInfo projects every waypoint through it into
 * metres, and setMapInfo keeps the raw grid. calWaypointInterpolation then walks the legs, reads
 * the grid under each sample, fills data gaps and lifts heights backwards for the climb limit. It
 * leaves the results and an HgoMapInfo header in the public properties. All state lives in the
 * instance, so init must clear it before the object is reused.
 */
package com.ralranix.support.algorithm.route

import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.ralranix.support.algorithm.route.model.HgoInterpolationHeight
import com.ralranix.support.algorithm.route.model.HgoMapInfo
import com.ralranix.support.algorithm.route.model.RouteConfig
import com.ralranix.support.algorithm.route.model.WayPoint
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Builds the terrain-following height tables of H.GO from a DSM map: it samples the terrain
 * along the route every interpolation interval, takes the heights relative to the reference
 * altitude and raises samples ahead of steep rises so the climb never needs more than the
 * maximum climb speed at the route's speed.
 *
 * Use: init, setMaxClimbSpeed / setInterpolationInterval, setGeometry, setWaypointInfo,
 * setMapInfo, calWaypointInterpolation, then read the tables. A step that fails returns false
 * and leaves the reason in errorString.
 */
class AltitudeInterpolator {

    /**
     * setWaypointInfo, setMapInfo and calWaypointInterpolation each clear it when they succeed, so
     * it describes the latest of those calls.
     */
    var errorString: String = ""
        private set

    private var maxClimbSpeed = DEFAULT_MAX_CLIMB_SPEED
    private var interpolationInterval = DEFAULT_INTERPOLATION_INTERVAL

    /**
     * init(false) keeps geometrySet and projection, so a new route can reuse the same map
     * placement.
     */
    private var geometrySet = false
    private var originLat = 0
    private var originLng = 0
    /**
     * Subtracted from every terrain sample and copied unchanged into the header.
     */
    private var refAltitude = 0.0
    private var mapHeight = 0.0
    private var mapWidth = 0.0
    private var resolution = 0.0
    private var projection: SimpleProjection? = null

    private var waypoints: List<WayPoint> = emptyList()

    /**
     * Waypoint positions in metres from the map's north-west corner: x east, y south.
     */
    private var positions: List<DoubleArray> = emptyList()

    /**
     * Only the reference is kept, not a copy, so changes the caller makes to the array later show
     * up in the next calculation.
     */
    private var map: FloatArray? = null
    private var rows = 0
    private var cols = 0

    /**
     * Header of the last calculation; its table addresses and file size are left for the writer.
     */
    var waypointInterpolationInfo: HgoMapInfo = HgoMapInfo()
        private set

    /**
     * For each waypoint, the index of its sample in interpolationHeightTable.
     */
    var waypointToInterpolationTable: CharArray = CharArray(0)
        private set

    /**
     * One entry per sample in route order; its size equals
     * waypointInterpolationInfo.interpolationNumber.
     */
    var interpolationHeightTable: List<HgoInterpolationHeight> = emptyList()
        private set

    /**
     * Drops the waypoints, map and results of an earlier use. With resetSettings the climb speed
     * and interval go back to their defaults and the geometry is forgotten too.
     */
    fun init(resetSettings: Boolean) {
        // Clearing the map and waypoints makes calWaypointInterpolation fail until both are set
        // again.
        errorString = ""
        waypoints = emptyList()
        positions = emptyList()
        map = null
        rows = 0
        cols = 0
        waypointInterpolationInfo = HgoMapInfo()
        waypointToInterpolationTable = CharArray(0)
        interpolationHeightTable = emptyList()
        if (resetSettings) {
            maxClimbSpeed = DEFAULT_MAX_CLIMB_SPEED
            interpolationInterval = DEFAULT_INTERPOLATION_INTERVAL
            geometrySet = false
            projection = null
        }
    }

    /**
     * Maximum climb speed in m/s; values not above 0 are ignored.
     */
    fun setMaxClimbSpeed(speed: Double) {
        // With 0 the climb allowance would be 0, and every sample would be raised to the highest
        // sample after it.
        if (speed > 0) maxClimbSpeed = speed
    }

    /**
     * Greatest distance in metres between two height samples; values not above 0 are ignored.
     */
    fun setInterpolationInterval(interval: Double) {
        // calWaypointInterpolation divides each leg's length by this value, so zero or a negative
        // value would give no usable step count.
        if (interval > 0) interpolationInterval = interval
    }

    /**
     * Places the DSM map: its north-west corner (degrees × 1e7), the reference altitude the
     * heights are taken from (m), the map's north-south and east-west extent (m) and its
     * resolution (m per pixel).
     */
    fun setGeometry(originLat: Int, originLng: Int, refAltitude: Double, mapHeight: Double, mapWidth: Double, resolution: Double) {
        this.originLat = originLat
        this.originLng = originLng
        this.refAltitude = refAltitude
        this.mapHeight = mapHeight
        this.mapWidth = mapWidth
        this.resolution = resolution
        // The degrees × 1e7 are turned back into degrees for the projection origin, so projected
        // points are offsets from the map corner.
        this.projection = SimpleProjection(LatLng(originLat * 1e-7, originLng * 1e-7))
        geometrySet = true
    }

    /**
     * Takes the route. It fails when the geometry is not set, the count differs from
     * config.waypointNumber, or a waypoint lies outside the map.
     */
    fun setWaypointInfo(config: RouteConfig, waypoints: List<WayPoint>): Boolean {
        val projection = projection
        // projection is copied into a local first so the smart cast to non-null holds inside the
        // loop.
        if (!geometrySet || projection == null) return fail("geometry is not set")
        if (resolution <= 0 || mapWidth <= 0 || mapHeight <= 0) return fail("invalid geometry: width=$mapWidth, height=$mapHeight, resolution=$resolution")
        if (waypoints.isEmpty()) return fail("no waypoint")
        if (config.waypointNumber != waypoints.size) return fail("waypoint number ${config.waypointNumber} does not match ${waypoints.size} waypoints")
        // The waypoint-to-sample table stores u16 indexes, so the count is capped at
        // MAX_TABLE_SIZE.
        if (waypoints.size > MAX_TABLE_SIZE) return fail("too many waypoints: ${waypoints.size}")
        val list = ArrayList<DoubleArray>(waypoints.size)
        waypoints.forEachIndexed { index, wp ->
            val p = projection.GeoPoint2Point(LatLng(wp.latitude, wp.longitude))
            val x = p.x
            // Negating the projected y makes it grow south, the same way map rows are counted from
            // the north-west corner.
            val y = -p.y
            // Points exactly on the border are accepted; terrainAt clamps them to the edge pixels.
            if (x < 0 || y < 0 || x > mapWidth || y > mapHeight) {
                // forEachIndexed is inline, so this return leaves setWaypointInfo itself, and
                // nothing is stored when any point is outside.
                return fail("waypoint $index (${wp.latitude}, ${wp.longitude}) is outside the DSM map")
            }
            list.add(doubleArrayOf(x, y))
        }
        // A copy of the list is stored, so later changes to the caller's list cannot shift
        // waypoints away from their projected positions.
        this.waypoints = ArrayList(waypoints)
        this.positions = list
        errorString = ""
        return true
    }

    /**
     * Takes the DSM altitudes (m), row by row from the north-west corner. Samples at or below
     * -10000 or NaN count as no data.
     */
    fun setMapInfo(altitudes: FloatArray, rows: Int, cols: Int): Boolean {
        if (rows <= 0 || cols <= 0) return fail("invalid map size ${rows}x$cols")
        // Extra samples beyond rows × cols are allowed; only the first rows × cols are ever read.
        if (altitudes.size < rows * cols) return fail("map has ${altitudes.size} samples, ${rows * cols} expected")
        this.map = altitudes
        this.rows = rows
        this.cols = cols
        errorString = ""
        return true
    }

    /**
     * Runs the whole calculation on the stored route and map. When it fails (no map, no waypoints,
     * too many samples, no DSM data under the route), the tables of an earlier run stay untouched.
     */
    fun calWaypointInterpolation(): Boolean {
        val map = map ?: return fail("map is not set")
        if (waypoints.isEmpty()) return fail("waypoints are not set")

        // Sample positions along the route: each leg is cut into equal steps no longer than the
        // interval, and every waypoint is itself a sample.
        val sampleX = ArrayList<Double>()
        val sampleY = ArrayList<Double>()
        val stepDistance = ArrayList<Double>() // from the previous sample
        val stepSpeed = ArrayList<Double>() // speed flown over that step
        // Char holds 0..65535, so the CharArray serves as an array of u16 sample indexes.
        val waypointSample = CharArray(waypoints.size)
        for (i in waypoints.indices) {
            val (x0, y0) = positions[i].let { it[0] to it[1] }
            // Only the first waypoint adds its own sample; every later waypoint already has one,
            // the last step of the leg before it.
            if (sampleX.isEmpty()) {
                sampleX.add(x0); sampleY.add(y0); stepDistance.add(0.0); stepSpeed.add(speedOf(i))
            }
            // the way point's sample is the last one added: the route's start, or the end of the leg before
            waypointSample[i] = (sampleX.size - 1).toChar()
            if (i == waypoints.size - 1) break
            val (x1, y1) = positions[i + 1].let { it[0] to it[1] }
            val length = hypot(x1 - x0, y1 - y0)
            // At least one step, so a zero-length leg between identical waypoints still adds a
            // sample. Example: a 12 m leg with a 5 m interval gives ceil(2.4) = 3 steps of 4 m.
            val steps = max(1, ceil(length / interpolationInterval).toInt())
            // k starts at 1 because the leg's start is already in the list, and k = steps lands
            // exactly on the next waypoint.
            for (k in 1..steps) {
                val t = k.toDouble() / steps
                sampleX.add(x0 + (x1 - x0) * t)
                sampleY.add(y0 + (y1 - y0) * t)
                stepDistance.add(length / steps)
                // Each step takes the speed of the waypoint it leaves from.
                stepSpeed.add(speedOf(i))
            }
            // Checked once per leg; this keeps every index later stored in waypointSample within
            // u16.
            if (sampleX.size > MAX_TABLE_SIZE) return fail("too many height samples, interval ${interpolationInterval}m is too small")
        }

        // Terrain under each sample; gaps in the data take the nearest sample before (or after).
        val count = sampleX.size
        val terrain = DoubleArray(count) { terrainAt(map, sampleX[it], sampleY[it]) }
        var last = Double.NaN
        // The forward pass copies the last known height into gaps, and the backward pass fills
        // gaps at the start from the first known height. Example: NaN, 7, NaN, 9 becomes NaN, 7,
        // 7, 9, then 7, 7, 7, 9.
        for (k in 0 until count) {
            if (terrain[k].isNaN()) terrain[k] = last else last = terrain[k]
        }
        last = Double.NaN
        for (k in count - 1 downTo 0) {
            if (terrain[k].isNaN()) terrain[k] = last else last = terrain[k]
        }
        // After both passes, terrain[0] is NaN only when every sample lacked data.
        if (terrain[0].isNaN()) return fail("no DSM data under the route")

        // Heights relative to the reference, raised backwards so that reaching the next sample
        // never takes more than maxClimbSpeed.
        val height = DoubleArray(count) { terrain[it] - refAltitude }
        // Runs from the end so that a raise can carry back over several samples. The allowed drop
        // to the next sample is maxClimbSpeed × the time of that step. Example: at 1.5 m/s, a 5 m
        // step flown at 2 m/s takes 2.5 s and allows 3.75 m, so before a 20 m sample the height
        // becomes at least 16.25 m.
        for (k in count - 2 downTo 0) {
            // stepDistance[k + 1] and stepSpeed[k + 1] describe the step from sample k to sample k
            // + 1.
            val climb = maxClimbSpeed * stepDistance[k + 1] / stepSpeed[k + 1]
            height[k] = max(height[k], height[k + 1] - climb)
        }

        // Values are stored in 0.1 m and clamped to the s16 and u16 fields of the file. roundToInt
        // sends ties upward, so 16.25 m becomes 163.
        interpolationHeightTable = List(count) {
            HgoInterpolationHeight(
                (height[it] * 10).roundToInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()),
                (stepDistance[it] * 10).roundToInt().coerceIn(0, 0xFFFF)
            )
        }
        // The tables and the header are replaced only here, after every check has passed.
        waypointToInterpolationTable = waypointSample
        waypointInterpolationInfo = HgoMapInfo().apply {
            waypointNumber = waypoints.size
            interpolationNumber = count
            originLat = this@AltitudeInterpolator.originLat
            originLng = this@AltitudeInterpolator.originLng
            refAltitude = this@AltitudeInterpolator.refAltitude
            resolution = this@AltitudeInterpolator.resolution
            // The header takes the grid's pixel counts here, not the metre extents given to
            // setGeometry.
            mapWidth = cols
            mapHeight = rows
            interpolationInterval = this@AltitudeInterpolator.interpolationInterval
            maxClimbSpeed = this@AltitudeInterpolator.maxClimbSpeed
        }
        errorString = ""
        return true
    }

    /**
     * Speed of the leg that starts at waypoint i; a missing speed counts as MIN_SPEED.
     */
    private fun speedOf(i: Int): Double = max(waypoints[i].speed, MIN_SPEED)

    /**
     * Bilinear interpolation between the pixel centres around (x, y), metres from the north-west
     * corner; pixels without data are left out, and NaN comes back when all four lack it.
     */
    private fun terrainAt(map: FloatArray, x: Double, y: Double): Double {
        // Pixel centres lie at (i + 0.5) × resolution, so subtracting 0.5 gives a fractional index
        // between centres, and clamping keeps border points on the edge pixels. Example: with
        // resolution 0.5 m, x = 1.0 m gives fx = 1.5, so columns 1 and 2 get half weight each.
        val fx = (x / resolution - 0.5).coerceIn(0.0, (cols - 1).toDouble())
        val fy = (y / resolution - 0.5).coerceIn(0.0, (rows - 1).toDouble())
        val c0 = floor(fx).toInt()
        val r0 = floor(fy).toInt()
        // On the last row or column, c1 or r1 equals c0 or r0. tx or ty is then 0, so the repeated
        // pixel gets weight 0 and is skipped.
        val c1 = minOf(c0 + 1, cols - 1)
        val r1 = minOf(r0 + 1, rows - 1)
        val tx = fx - c0
        val ty = fy - r0
        var sum = 0.0
        var weight = 0.0
        // Pixels without data drop out, and dividing by the weight kept renormalises the rest, so
        // one missing corner does not pull the height toward zero.
        fun add(r: Int, c: Int, w: Double) {
            val v = map[r * cols + c]
            if (w > 0 && !v.isNaN() && v > NO_DATA) {
                sum += v * w
                weight += w
            }
        }
        add(r0, c0, (1 - tx) * (1 - ty))
        add(r0, c1, tx * (1 - ty))
        add(r1, c0, (1 - tx) * ty)
        add(r1, c1, tx * ty)
        return if (weight > 0) sum / weight else Double.NaN
    }

    /**
     * Always returns false so callers can write return fail(...).
     */
    private fun fail(message: String): Boolean {
        errorString = message
        return false
    }

    companion object {
        const val DEFAULT_MAX_CLIMB_SPEED = 1.5
        const val DEFAULT_INTERPOLATION_INTERVAL = 5.0

        /**
         * Table indexes are u16.
         */
        const val MAX_TABLE_SIZE = 0xFFFF

        /**
         * The leg speed is divided into the step distance for the climb allowance, so this floor
         * keeps it finite for a waypoint with speed 0.
         */
        private const val MIN_SPEED = 0.1
        private const val NO_DATA = -10000f
    }
}
