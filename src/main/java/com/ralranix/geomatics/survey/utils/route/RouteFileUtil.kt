/*
 * Writes a route's output files into outputPath, which is created when the object is built: the
 * config's raw bytes go to route_config.bin, the waypoints go to waypoints.bin as records of 24
 * bytes each, and a Gson-serialised Description goes to output.json. The three save methods are
 * independent and can be called in any order. Each one overwrites an existing file of the same
 * name.
 */
package com.ralranix.geomatics.survey.utils.route

import com.google.gson.Gson
import com.xa.xdk.common.Res
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.geomatics.repository.model.route.WayPoint
import com.ralranix.support.algorithm.route.model.RouteConfig
import java.io.File

/**
 * 航线文件生成
 */
class RouteFileUtil(var outputPath: File) {
    init {
        outputPath.mkdirs()
    }

    /**
     * 生成二进制的航线文件
     */
    fun saveRouteConfig(config: RouteConfig) {
        // 写入二进制文件
        val routeConfigFile = File(outputPath.path + "/route_config.bin")
        // createNewFile returns false if the file already exists, but writeBytes still replaces
        // its whole content.
        routeConfigFile.createNewFile()
        routeConfigFile.writeBytes(config.data)
    }

    /**
     * 生成二进制的航点文件
     */
    fun saveRouteWayPoints(waypoints: List<WayPoint>) {
        val wayPointsBuffer = getWayPointsBuffer(waypoints)
        // 写入二进制文件
        val routeWaypointsFile = File(outputPath.path + "/waypoints.bin")
        routeWaypointsFile.createNewFile()
        routeWaypointsFile.writeBytes(wayPointsBuffer)
    }

    /**
     * 输出json策划文件
     */
    fun saveOutputDescription(description: Description) {
        val descriptionFile = File(outputPath.path + "/output.json")
        descriptionFile.createNewFile()
        val text = Gson().toJson(description)
        descriptionFile.writeText(text)
    }

    /**
     * Scales the doubles into fixed-point integers, so longitude 113.1234567 gives 1131234567 and
     * height 12.3 gives 123. toInt truncates toward zero. The field widths
     * (4+4+2+1+1+1+1+2+1+1+1+1) plus the 2-byte offset add up to the 24 passed to BufferConverter.
     */
    fun getWayPointBuffer(wp: WayPoint): ByteArray {
        return BufferConverter(24).apply {
            putS32((wp.longitude * 1e7).toInt())
            putS32((wp.latitude * 1e7).toInt())
            putS16((wp.height * 10).toInt())
            // The speed is stored in tenths in one byte, so 5.5 m/s gives 55.
            putU8((wp.speed * 10).toInt())
            putU8(wp.type)
            putU8(wp.head_type)
            putU8(wp.height_type)
            putS16(wp.heading)
            putU8(wp.param0)
            putU8(wp.param1)
            putU8(wp.param2)
            putU8(wp.param3)
            offset(2)
            putU16(wp.workTime)
        }.buffer()
    }


    /**
     * Concatenates the records in list order, so N waypoints yield 24·N bytes, and an empty list
     * yields an empty array.
     */
    fun getWayPointsBuffer(waypoints: List<WayPoint>): ByteArray {
        val list = mutableListOf<Byte>()
        for (wp in waypoints) {
            list.addAll(getWayPointBuffer(wp).toTypedArray())
        }
        return list.toByteArray()
    }

    companion object {
        val devDirPath : String
        var DSMFileName = "dsm.bin"
            private set
        val DSMFilePath: String

        /**
         * The paths are computed once, when the companion object is first used.
         */
        init {
            devDirPath = "${Res.context.getExternalFilesDir("")?.absolutePath}/xag_dev"
            DSMFilePath = devDirPath + File.separator + DSMFileName
        }
    }

    /**
     * Gson writes every field below as JSON, including nested Route and Display and null config or
     * waypoints.
     */
    class Description {
        var route: Route = Route()

        class Route {
            var config: RouteConfig? = null
            var waypoints: List<WayPoint>? = null
        }

        var originLat: Double = 0.0
        var originLng: Double = 0.0
        var refAltitude = 0.0
        var width: Int = 0
        var height: Int = 0
        var resolution = 0.1

        var lat = 0
        var lng = 0

        var display = Display()

        class Display {
            var latNorth = 0.0
            var latSouth = 0.0
            var lngEast = 0.0
            var lngWest = 0.0
        }

    }
}
