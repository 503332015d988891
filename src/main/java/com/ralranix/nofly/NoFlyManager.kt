/*
 * Answers whether a point, a polyline or a polygon conflicts with stored no-fly areas, using a
 * local database opened when the manager is built and an API client configured from NoFlyConfig.
 * Each public check first calls findAreas to fetch areas within a radius of the geometry's centre,
 * and findAreas marks whitelisted areas through their shared isWhite flag. The check then hands
 * the areas to the matching overload that takes an area list. Those overloads project every
 * latitude/longitude onto one SimpleProjection plane and build JTS geometries. They skip
 * whitelisted areas and return a CheckResult holding the first conflicting area, or null when none
 * conflicts.
 */
package com.ralranix.nofly

import android.content.Context

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.operation.distance.DistanceOp
import com.ralranix.nofly.api.NoFlyAPI
import com.ralranix.nofly.api.NoFlyAPIBuilder
import com.ralranix.nofly.db.NoFlyDatabase
import com.ralranix.nofly.model.CheckResult
import com.ralranix.nofly.model.NoFlyArea
import com.ralranix.nofly.model.NoFlyWhite
import com.ralranix.nofly.util.AreaDownloader
import com.ralranix.nofly.util.WhitelistDownloader
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper

import java.io.File
import java.util.Calendar

/**
 * databaseFilePath is only used to build database; by default the file sits at nofly/nofly.db
 * under the app's private nofly directory.
 */
class NoFlyManager(val context: Context, databaseFilePath: String = getDefaultDatabaseFilePath(context)) {

    companion object {
        /**
         * Builds the path <getDir("nofly")>/nofly/nofly.db; getDir creates the outer directory if
         * it is absent, but the inner nofly folder is not created here.
         */
        fun getDefaultDatabaseFilePath(context: Context): String {
            val dirPath = context.getDir("nofly", Context.MODE_PRIVATE)
            return dirPath.absolutePath + File.separator + "nofly" + File.separator + "nofly.db"
        }
    }

    /**
     * Picks the test URL when NoFlyConfig.DEBUG is set; both flags are read once, at construction,
     * so changing them later does not affect this instance.
     */
    val api: NoFlyAPI = NoFlyAPIBuilder()
            .url(if (NoFlyConfig.DEBUG) NoFlyAPI.TEST_URL else NoFlyAPI.BASE_URL)
            .showLog(NoFlyConfig.SHOW_LOG)
            .build()

    /**
     * Initialised after api, in declaration order, and opened at once; checkCommon reads isOpened
     * before queries and throws 10001 when it is false.
     */
    internal val database: NoFlyDatabase = NoFlyDatabase(databaseFilePath).apply {
        open(context)
    }

    /**
     * Default access id for findAreas, whitelist and the whitelist downloader; the check methods
     * pass it to findAreas with useWhitelist left true, so they throw 10301 while it is empty.
     */
    var whitelistAccessId = ""

    /** 获取禁飞区信息 */
    fun getArea(id: Long): NoFlyArea? = database.areaDao.queryById(id).firstOrNull()

    /** 获取白名单信息 */
    val whitelist: List<NoFlyWhite> get() = database.whitelistDao.query(whitelistAccessId)

    /**
     * 获取当前数据库版本号
     */
    val version: Long get() {
        // Throws 10001 if the database is not open; the version is read from one stored area, and
        // an empty area table yields 0.
        checkCommon()
        val area = database.areaDao.single()
        return area?.version ?: 0L
    }

    val areaCount: Int get() {
        return database.areaDao.count()
    }

    /**
     * Clears both the area and whitelist tables; afterwards version falls back to 0.
     */
    fun resetDatabase() {
        checkCommon()
        database.areaDao.deleteAll()
        database.whitelistDao.deleteAll()
    }

    /**
     * 范围查询
     * @param lat Double 纬度
     * @param lng Double 经度
     * @param radius Double 范围半径，单位米
     * @param whitelistAccessId String 用户授权ID，如果useWhitelist==true，这个字段不能为空
     * @param useWhitelist Boolean 是否为用户查询
     */
    fun findAreas(lat: Double, lng: Double, radius: Double = NoFlyConfig.SEARCH_RADIUS, whitelistAccessId: String? = this.whitelistAccessId, useWhitelist: Boolean = true): List<NoFlyArea> {
        // Both guards run before any query: an unopened database throws 10001, and a null or empty
        // access id throws 10301 unless useWhitelist is false.
        checkCommon()
        if (useWhitelist) {
            if (whitelistAccessId.isNullOrEmpty()) {
                throw NoFlyException(10301, context.getString(R.string.nofly_error_10301))
            }
        }
        val areas = database.areaDao.query(lat = lat, lng = lng, radius = radius)

        // 分析白名单
        val whitelist = database.whitelistDao.query(whitelistAccessId, Calendar.getInstance().timeInMillis / 1000)
        // The whitelist was queried with the current time in whole seconds, so 5_999 ms gives 5.
        // Each area whose id matches any entry's areaId is flagged isWhite on the returned
        // objects, and the check overloads skip flagged areas. A duplicate entry just sets the
        // flag again.
        for (area in areas) {
            for (white in whitelist) {
                if (area.id == white.areaId) {
                    area.isWhite = true
                }
            }
        }
        return areas
    }


    /**
     * 检查点是否与禁飞区有交叉
     * 如果返回结果包含禁飞区说明相交，不能直接飞行
     */
    fun checkPoint(lat: Double, lng: Double, radius: Double = NoFlyConfig.SEARCH_RADIUS): CheckResult {
        // Passing whitelistAccessId while useWhitelist keeps its default of true makes this throw
        // 10301 when no access id is set; an empty result returns before any geometry work.
        val areas = findAreas(lat, lng, radius, whitelistAccessId)
        if (areas.isEmpty()) {
            return CheckResult(null)
        }
        return checkPoint(lat, lng, areas)
    }

    /**
     * 检查线段是否和禁飞区有交叉
     * 如果返回结果包含禁飞区说明相交，不能直接飞行
     */
    fun checkLine(line: List<ILatLng>, radius: Double = NoFlyConfig.SEARCH_RADIUS): CheckResult {
        // A single point also ends in a null result, because getLineString needs at least two
        // points.
        if (line.isEmpty()) {
            return CheckResult(null)
        }

        // The projection is anchored at the first vertex, so the centroid and distances are in
        // that local plane; the centre is converted back to latitude/longitude for the query.
        val pj = SimpleProjection(line.first())
        val factory = JtsHelper.getGeometryFactory()
        val lineString = getLineString(line, pj, factory)
        if (lineString != null) {
            // 找出以线段中心点为圆心，半径来查找
            val centroid = lineString.centroid
            val centerPoint = pj.Point2GeoPoint(centroid.x, centroid.y)
            // The search is centred on the centroid and widened by the farthest vertex distance,
            // so areas near either end of the line are also fetched.
            val reach = lineString.coordinates.fold(0.0) { acc, c -> Math.max(acc, c.distance(centroid.coordinate)) }
            val areas = findAreas(centerPoint.latitude, centerPoint.longitude, radius + reach, whitelistAccessId)
            if (areas.isEmpty()) {
                return CheckResult(null)
            }
            // checkLineString rebuilds the projection and the line itself, so only the original
            // points and the fetched areas are passed on.
            return checkLineString(line, areas)
        }
        return CheckResult(null)
    }

    /**
     * 查找该多边形是否和禁飞区相交
     */
    fun checkPolygon(polygon: List<ILatLng>, radius: Double = NoFlyConfig.SEARCH_RADIUS): CheckResult {
        // Fewer than three vertices also ends in a null result, because getPolygon cannot build a
        // ring from them.
        if (polygon.isEmpty()) {
            return CheckResult(null)
        }

        val pj = SimpleProjection(polygon.first())
        val factory = JtsHelper.getGeometryFactory()
        val polygonArea = getPolygon(polygon, pj, factory)
        if (polygonArea != null) {
            // 找出以多边形中心点为圆心，半径来查找
            val centroid = polygonArea.centroid
            val centerPoint = pj.Point2GeoPoint(centroid.x, centroid.y)
            // The search uses radius unchanged around the centroid; no vertex reach is added as it
            // is in checkLine.
            val areas = findAreas(centerPoint.latitude, centerPoint.longitude, radius, whitelistAccessId)
            if (areas.isEmpty()) {
                return CheckResult(null)
            }
            return checkPolygon(polygon, areas)
        }
        return CheckResult(null)
    }

    /**
     * 检查点是否与特定的禁飞区有交叉
     * 如果返回结果包含禁飞区说明相交，不能直接飞行
     */
    fun checkPoint(lat: Double, lng: Double, areas: List<NoFlyArea>): CheckResult {
        // The projection is anchored at the checked point, and circle centres and polygon vertices
        // go into the same plane, so distances there can be compared with area.radius.
        val pj = SimpleProjection(lat, lng)
        val pjPoint = pj.GeoPoint2Point(LatLng(lat, lng))

        val factory = JtsHelper.getGeometryFactory()
        val checkPoint = factory.createPoint(Coordinate(pjPoint.x, pjPoint.y))
        // 测试所有禁飞区是否和该点发生冲突
        for (area in areas) {
            if (area.isWhite) {
                // 白名单内的禁飞区，不判断是否与点相交
                continue
            } else if (area.type == NoFlyArea.TYPE_POLYGON) {
                // 多边形类型
                val polygon = getPolygon(area.points, pj, JtsHelper.getGeometryFactory())
                // getPolygon returns null for areas whose points are null or fewer than three, and
                // such areas are ignored.
                if (polygon != null) {
                    if (polygon.intersects(checkPoint)) {
                        // intersect测试
                        return CheckResult(listOf(area))
                    }
                }
            } else if (area.type == NoFlyArea.TYPE_CIRCLE) {
                // 圆形类型
                val areaPjPoint = pj.GeoPoint2Point(LatLng(area.lat, area.lng))
                val areaPjCoord = Coordinate(areaPjPoint.x, areaPjPoint.y)
                // A point geometry has a single coordinate, so this loop runs once. The comparison
                // is strict, so a point exactly on the circle's edge does not conflict.
                for (coordinate in checkPoint.coordinates) {
                    val distance = areaPjCoord.distance(coordinate)
                    if (distance < area.radius) {
                        // 半径小于禁飞区半径
                        return CheckResult(listOf(area))
                    }
                }
            }
        }
        return CheckResult(null)
    }

    /**
     * Uses the same first-hit rule as the point check, with the projection anchored at the line's
     * first vertex; lines of fewer than two points fall through to a null result.
     */
    fun checkLineString(linePoints: List<ILatLng>, areas: List<NoFlyArea>): CheckResult {
        if (linePoints.isEmpty()) {
            return CheckResult(null)
        }
        val pj = SimpleProjection(linePoints.first())
        val factory = JtsHelper.getGeometryFactory()
        val lineString = getLineString(linePoints, pj, factory)
        if (lineString != null) {
            // 测试所有禁飞区是否和该线段发生冲突
            for (area in areas) {
                if (area.isWhite) {
                    // 白名单内的禁飞区，不判断是否与线段相交
                    continue
                } else if (area.type == NoFlyArea.TYPE_POLYGON) {
                    // 多边形类型
                    val polygon = getPolygon(area.points, pj, JtsHelper.getGeometryFactory())
                    if (polygon != null) {
                        if (polygon.intersects(lineString)) {
                            // intersect测试
                            return CheckResult(listOf(area))
                        }
                    }
                } else if (area.type == NoFlyArea.TYPE_CIRCLE) {
                    // 圆形类型
                    val pjPoint = pj.GeoPoint2Point(LatLng(area.lat, area.lng))
                    val coordinate = Coordinate(pjPoint.x, pjPoint.y)

                    // nearestPoints returns two coordinates, the first on the centre point and the
                    // second on the line. The first is always the centre itself at distance 0, so
                    // index 0 never decides; the second gives the distance from the centre to the
                    // line.
                    val nearestPointArray = DistanceOp.nearestPoints(JtsHelper.getGeometryFactory().createPoint(coordinate), lineString)
                    for ((index, point) in nearestPointArray.withIndex()) {
                        val distance = coordinate.distance(point)
                        // A line passing straight through the centre gives distance 0 on the line
                        // point, which still counts as a conflict.
                        if ((distance != 0.0 || index > 0) && distance < area.radius) {
                            // 半径小于禁飞区半径
                            return CheckResult(listOf(area))
                        }
                    }
                }
            }
        }
        return CheckResult(null)
    }

    /**
     * Uses the same first-hit scan for a polygon built from the given vertices; fewer than three
     * vertices yields a null result.
     */
    fun checkPolygon(polygonPoints: List<ILatLng>, areas: List<NoFlyArea>): CheckResult {
        if (polygonPoints.isEmpty()) {
            return CheckResult(null)
        }
        val pj = SimpleProjection(polygonPoints.first())
        val factory = JtsHelper.getGeometryFactory()
        val polygon = getPolygon(polygonPoints, pj, factory)
        if (polygon != null) {
            // 测试所有禁飞区是否和该多边形发生冲突
            for (area in areas) {
                if (area.isWhite) {
                    // 白名单内的禁飞区，不判断是否与多边形相交
                    continue
                } else if (area.type == NoFlyArea.TYPE_POLYGON) {
                    // 多边形类型
                    val areaPolygon = getPolygon(area.points, pj, JtsHelper.getGeometryFactory())
                    if (areaPolygon != null) {
                        if (areaPolygon.intersects(polygon)) {
                            // intersect测试
                            return CheckResult(listOf(area))
                        }
                    }
                } else if (area.type == NoFlyArea.TYPE_CIRCLE) {
                    // 圆形类型
                    val pjPoint = pj.GeoPoint2Point(LatLng(area.lat, area.lng))
                    val coordinate = Coordinate(pjPoint.x, pjPoint.y)

                    // 1. 判定多边形和中心点是否相交
                    if (polygon.intersects(JtsHelper.getGeometryFactory().createPoint(coordinate))) {
                        // Reached when the circle centre lies inside or on the polygon; the
                        // nearest-point test below would give distance 0 there and skip it.
                        return CheckResult(listOf(area))
                    }

                    // 2. 判定多边形到中心点的最近点是否小于半径
                    val nearestPointArray = DistanceOp.nearestPoints(JtsHelper.getGeometryFactory().createPoint(coordinate), polygon)
                    // The distance != 0.0 guard discards the first nearest point, which is the
                    // centre itself; a centre touching the polygon was already caught by the
                    // intersects test.
                    for (point in nearestPointArray) {
                        val distance = coordinate.distance(point)
                        if (distance != 0.0 && distance < area.radius) {
                            // 半径小于禁飞区半径
                            return CheckResult(listOf(area))
                        }
                    }
                }
            }
        }
        return CheckResult(null)
    }


    /**
     * Closes the ring by repeating the first coordinate in an extra slot: 3 vertices give 4
     * coordinates, the last equal to the first. All vertices use the caller's projection, so the
     * polygon shares the plane of the geometry it is tested against.
     */
    private fun getPolygon(points: List<ILatLng>?, pj: SimpleProjection, factory: GeometryFactory): Geometry? {
        if (points == null) {
            return null
        }
        if (points.size < 3) {
            return null
        }
        val points1 = Array<Coordinate?>(points.size + 1, { null })
        for (index in 0 until points.size) {
            val pjPoint = pj.GeoPoint2Point(points[index])
            points1[index] = Coordinate(pjPoint.x, pjPoint.y)
        }
        // 闭合多边形
        points1[points1.size - 1] = points1[0]
        return factory.createPolygon(points1)
    }

    /**
     * Needs at least two points; coordinates are projected in order, and no closing point is
     * added.
     */
    private fun getLineString(points: List<ILatLng>?, pj: SimpleProjection, factory: GeometryFactory): Geometry? {
        if (points == null) {
            return null
        }
        if (points.size < 2) {
            return null
        }
        val points1 = Array<Coordinate?>(points.size, { null })
        for (index in 0 until points.size) {
            val pjPoint = pj.GeoPoint2Point(points[index])
            points1[index] = Coordinate(pjPoint.x, pjPoint.y)
        }
        return factory.createLineString(points1)
    }

    /**
     * Guards database reads and throws code 10001, with a localized message, when the database is
     * not open.
     */
    private fun checkCommon() {
        if (!database.isOpened) {
            throw NoFlyException(10001, context.getString(R.string.nofly_error_10001))
        }
    }

    /**
     * The default is read from the version property at each call, so this throws 10001 when the
     * database is not open.
     */
    fun getAreaDownloader(version: Long = this.version): AreaDownloader {
        return AreaDownloader(context, this, version)
    }

    /**
     * The default uses whitelistAccessId as it stands at call time.
     */
    fun getWhitelistDownloader(accessId: String = whitelistAccessId): WhitelistDownloader {
        return WhitelistDownloader(context, this, accessId)
    }

}
