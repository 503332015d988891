/*
 * Builds terrain-following height files for a route. The route's waypoints and the aircraft
 * position are boxed and padded, and a DEM grid for that box is downloaded from GeoService. Its
 * header and float altitudes are parsed and fed, with the waypoints, into AltitudeInterpolator.
 * The raw altitude bytes become dsm.bin, and the interpolator's map info and two tables are packed
 * with a CRC16 into H.GO. Along the way it fills the route description, each matched waypoint's
 * ref_post_dsm and route.dsmTable2, and stores the CRC byte sum in the shared hCRC.
 */
package com.ralranix.geomatics.survey.utils.route

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.geomatics.cloud.GeoService
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Stopwatch
import com.ralranix.geomatics.utils.JtsUtils
import com.ralranix.support.algorithm.route.AltitudeInterpolator
import com.ralranix.support.algorithm.route.model.RouteConfig
import com.ralranix.support.algorithm.route.model.WayPoint
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.CRC
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.SimpleProjection

import java.io.File
import java.io.FileOutputStream

import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint

import timber.log.Timber

// 传入无人机信息, 航线对象, 生成H.GO, dsm.bin, 并填充RouteDesc
class DEMUtil {
    companion object {
        /**
         * Lives in the companion, so it holds the value from the last H.GO written by any
         * instance: the sum of the two CRC bytes, e.g. 0x12 and 0xF0 give 18 + 240 = 258.
         */
        var hCRC:Int = 0 //校验码


        val MAX_CLIMB_SPEED: Double = 1.5 //最大上升速度
        val DEFAULT_BUFFERED_LENGTH = 300.0; //默认缓冲区长度

        //默认输出路径
        val outDirPath: String = run {
            // Evaluated once when the companion is first touched, so Res.context must be ready by
            // then.
            val outDir = Res.context.getExternalFilesDir("")?.absolutePath + "/dsm/out"
            outDir
        }

        //H.GO
        val HGOFileName = "H.GO"
        /**
         * H.GO is written under the same out directory, which buildHeightGO creates on demand.
         */
        val HGOFilePath: String = outDirPath + File.separator + HGOFileName

    }


    /**
     * Set only after the downloaded grid has been parsed; the local val dem in buildHeightGO
     * shadows it, hence the explicit this.dem assignment.
     */
    var dem: DEMData? = null //缓存上次的数据

    /**
     * Each buildHeightGO call appends the buffered box corners in south-west, south-east,
     * north-east, north-west order.
     */
    val bound: MutableList<ILatLng> = arrayListOf()

    /**
     * 传入无人机信息, 航线对象, 生成H.GO, dsm.bin, 并填充RouteDesc
     * @param uav 无人机对象
     * @param route 航线对象
     * @param desc 航线描述对象
     * @param climSpeed 上升速度
     */
    fun buildHeightGO(uav: Uav, route: Route, desc: RouteFileUtil.Description, climSpeed: Double) {
        val stopwatch = Stopwatch()
        //获取航线点列表
        stopwatch.start()
        val wayPoints = mutableListOf<WayPoint>()
        // Copies every route point into the interpolator's WayPoint type; workTime is carried in
        // param5.
        route.getAllPoints().forEach { point ->
            wayPoints.add(WayPoint().apply {
                latitude = point.latitude
                longitude = point.longitude
                height = point.height

                speed = point.speed
                type = point.type
                headType = point.head_type
                heightType = point.height_type
                heading = point.heading
                param0 = point.param0
                param1 = point.param1
                param2 = point.param2
                param3 = point.param3
                param5 = point.workTime
            })
        }
        Timber.d("wayPoints=$wayPoints")
        //构建配置
        val routeConfig = RouteConfig()
        routeConfig.waypointNumber = wayPoints.size //把点数也录入一下
        //把无人机位置也录入一下
        val geoPoints: MutableList<GeoPoint> = wayPoints.map { GeoPoint(it.latitude, it.longitude) } as MutableList<GeoPoint>
        geoPoints.add(GeoPoint(uav.fcData.latitude, uav.fcData.longitude))
        stopwatch.notifyTime()
        // 计算buffer
        val gap: Double = route.config.horiStep
        Timber.d("routeGap:$gap")
        val initBoundingBox: BoundingBox = BoundingBox.fromGeoPoints(geoPoints)
        // Pad is 300 m plus half the horizontal step, e.g. horiStep 20 gives 310 m on every side.
        val boundingBox: BoundingBox = bufferedBoundingBox(initBoundingBox, DEFAULT_BUFFERED_LENGTH + gap / 2)

        // lat2/lng1 is the north-west corner, used below as the grid origin for the interpolator
        // and the description.
        val lat1 = boundingBox.latSouth
        val lng1 = boundingBox.lonWest
        val lat2 = boundingBox.latNorth
        val lng2 = boundingBox.lonEast
        bound.add(LatLng(boundingBox.latSouth, boundingBox.lonWest))
        bound.add(LatLng(boundingBox.latSouth, boundingBox.lonEast))
        bound.add(LatLng(boundingBox.latNorth, boundingBox.lonEast))
        bound.add(LatLng(boundingBox.latNorth, boundingBox.lonWest))

        Timber.d("lat1=$lat1, lng1=$lng1, lat2=$lat2, lng2$lng2")


        //获取DEM数据
        val response = GeoService.getApi().getDEM(lng1, lat1, lng2, lat2).execute()
        val body = response.body() ?: throw RuntimeException("获取dem失败")
        //解析
        val bin = body.bytes()
        // Header fields are read in this fixed order: 5 four-byte ints/floats (20), 3 floats (12),
        // 4 doubles (32) and 1 float (4) make 68 bytes, and the 60 skipped bytes bring it to 128,
        // which is why the altitude payload is bin.size - 128.
        val data1 = BufferConverter(bin)
        //生成dem数据结构体
        val dem = DEMData()
        dem.vesion = data1.getS32()
        dem.dataType = data1.getS32()
        dem.resolution = data1.float
        dem.pixelWidth = data1.getS32()
        dem.pixelHeight = data1.getS32()
        dem.altitudeMin = data1.float
        dem.altitudeMax = data1.float
        dem.altitudeAverage = data1.float
        dem.xMin = data1.double
        dem.xMax = data1.double
        dem.yMin = data1.double
        dem.yMax = data1.double
        dem.nullValue = data1.float
        //跳过60字节
        data1.skip(60)
        //剩余的二进制数据
        val left = data1.getBytes(bin.size - 128)
        //解析
        var maxAltitude = -10000f
        var minAlitude = 10000f
        // Every 4 payload bytes become one altitude float, so a payload of width * height * 4
        // bytes yields width * height values; a trailing partial group would be dropped.
        val left_float = FloatArray(left.size / 4) { index ->
            val value = BitConvert.getFloat(left, index * 4)
            if (value > maxAltitude) {
                maxAltitude = value
            }
            if (value < minAlitude) {
                minAlitude = value
            }
            value
        }
        dem.altitudeArray = left_float


        //保存
        Timber.d(dem.toString())
        stopwatch.notifyTime()

        //===================================================
        //            2.生成dsm.bin
        //===================================================
        val interpolator = AltitudeInterpolator()
        //初始化
        interpolator.init(true)
        stopwatch.printUsedTime("", "init()")

        //===================================================
        //            3.设置Map和Point的信息
        //===================================================
        val refAltitude = uav.fcData.altitude
        //相关信息
        val pixelWidth = dem.pixelWidth
        val pixelHeight = dem.pixelHeight
        val resolution = dem.resolution.toDouble()
        this.dem = dem
        //设置地理信息
        interpolator.setMaxClimbSpeed(MAX_CLIMB_SPEED)
        interpolator.setInterpolationInterval(5.0)
        // Origin is the north-west corner in 1e-7 degree integers, e.g. 31.2345678 becomes
        // 312345678; map height and width are in metres, e.g. 400 pixels at 5 m gives 2000 m.
        interpolator.setGeometry((lat2 * 1e7).toInt(), (lng1 * 1e7).toInt(),
                refAltitude, pixelHeight * resolution, pixelWidth * resolution, resolution)
        Timber.d("lat=$lat2, lng=$lng1, refAltitude=$refAltitude, resolution=$resolution, map_height=${pixelHeight * resolution}, map_width=${pixelWidth * resolution}")
        stopwatch.printUsedTime("", "set geometry")

        //填充描述信息
        desc.resolution = resolution
        desc.refAltitude = refAltitude
        desc.width = pixelWidth
        desc.height = pixelHeight
        // Uses the same integer origin passed to setGeometry, so the description matches the grid
        // in H.GO and dsm.bin.
        desc.lat = (lat2 * 1E7).toInt()
        desc.lng = (lng1 * 1E7).toInt()
        desc.originLat = lat2
        desc.originLng = lng1

        // Display bounds are the whole padded box, not just the route extent.
        desc.display.latSouth = boundingBox.latSouth
        desc.display.latNorth = boundingBox.latNorth
        desc.display.lngWest = boundingBox.lonWest
        desc.display.lngEast = boundingBox.lonEast

        //编辑dsm.bin
        //保存文件
        val devDir = File(RouteFileUtil.devDirPath)
        val dsmFile = File(RouteFileUtil.DSMFilePath)
        // mkdir creates only the last directory level, so the parent of devDirPath must already
        // exist.
        if (!devDir.exists()) {
            devDir.mkdir()
        }
        try {
            // dsm.bin holds the altitude payload exactly as received, without the 128-byte header.
            FileOutputStream(dsmFile).use { fos ->
                fos.write(left)
                fos.flush()
            }
        } catch (e: Exception) {
            throw RuntimeException("创建dsm.bin文件失败, " + e.message)
        }
        stopwatch.printUsedTime("", "生成dsm.bin")


        //===================================================
        //            4.计算高度表
        //===================================================
        val result = interpolator.setWaypointInfo(routeConfig, wayPoints)
        // Steps run as geometry, waypoints, map and then interpolation; any false result throws
        // here, after dsm.bin is already written but before H.GO is touched.
        if (!result) {
            throw RuntimeException(interpolator.errorString)
        }
        stopwatch.printUsedTime("", "set waypoint info")

        //===================================================
        //            5.设置地图信息
        //===================================================
        val result3 = interpolator.setMapInfo(left_float, pixelHeight, pixelWidth)
        // Grid is passed as rows = pixelHeight, columns = pixelWidth, in the row order received
        // from the server.
        if (!result3) {
            throw RuntimeException("build map fail")
        }
        stopwatch.printUsedTime("", "set map info")


        //===================================================
        //            6.插值计算
        //===================================================
        val result4 = interpolator.calWaypointInterpolation()
        if (!result4) {
            throw RuntimeException("生成点失败")
        }
        stopwatch.printUsedTime("", "cal waypoint")

        //===================================================
        //            7.生成h.go
        //===================================================
        //获取map info
        val hgo_map_info = interpolator.waypointInterpolationInfo
        //获取高度表1
        val table1 = interpolator.waypointToInterpolationTable
        // Each table1 char is stored as 2 little-endian bytes, e.g. code 0x0123 becomes 0x23 then
        // 0x01; table1 is indexed by waypoint and holds an interpolation point index.
        val table1_len = table1.size * 2
        val table1_data = ByteArray(table1_len)


        Timber.d("======== table1 ========")
        table1.forEachIndexed { index, c ->
            table1_data[index * 2] = c.code.toByte()
            table1_data[index * 2 + 1] = (c.code shr 8).toByte()
            Timber.d("item[%d]=%d", index, c.code)
        }
        //获取高度表2
        val table2 = interpolator.interpolationHeightTable
        // Each table2 entry takes exactly 4 bytes, and only the first 4 bytes of its getData() are
        // copied.
        val table2_len = table2.size * 4
        val table2_data = ByteArray(table2_len)

        //构建表2
        Timber.d("======== table2 ========")
        route.dsmTable2.clear()
        // For each interpolated point, table1 is searched linearly for the waypoint whose entry
        // equals this point index; height is in tenths, so 125 sets ref_post_dsm to 12.5, logged
        // as refAltitude 50.00 + 12.50 = 62.50.
        table2.forEachIndexed { index, hgo_interpolation_height ->
            val bytes: ByteArray = hgo_interpolation_height.getData()
            table2_data[index * 4] = bytes[0]
            table2_data[index * 4 + 1] = bytes[1]
            table2_data[index * 4 + 2] = bytes[2]
            table2_data[index * 4 + 3] = bytes[3]
            //遍历table1 找到对应的点
            var waypoint: Int = -1 //点序号
            for (i in table1.indices) {
                if (table1[i].code == index) {
                    waypoint = i
                    break
                }
            }
            //给航点赋值 RefPostDsm路面修正高度
            if (waypoint > -1 && waypoint < route.getAllPoints().size) {
                route.getAllPoints()[waypoint].ref_post_dsm = hgo_interpolation_height.height * 0.1
            }
            route.dsmTable2.add(String.format("waypoint %d point[%d] = (%d) %.2f + %.2f = %.2f", waypoint, index, hgo_interpolation_height.height, refAltitude, hgo_interpolation_height.height * 0.1, refAltitude + hgo_interpolation_height.height * 0.1))
        }
        route.dsmTable2?.forEach { s -> Timber.d(s) }

        table1.forEach { c ->
            if (c.code > -1 && c.code < table2.size) {
                route.waypoints.size
            }
        }
        stopwatch.printUsedTime("", "get data")

        //构建数据
        //创建文件
        val hgoFile = File(HGOFilePath)
        // Layout is a 64-byte header, table1, table2 and a 2-byte CRC; 10 waypoints and 200 points
        // give 20 + 800 + 64 + 2 = 886 bytes.
        val total_size = table1_len + table2_len + 64 + 2 //加了一个校验值2字节
        val data = ByteArray(total_size)

        //修改偏移值
        hgo_map_info.mapTableAddr = 64L
        // With the example above, the data table starts at 64 + 20 = 84.
        hgo_map_info.dataTableAddr = (64 + table1_len).toLong() //设置数据表起始偏移地址 = 偏移地址+表数据长度
        hgo_map_info.fileSize = total_size
        //写入表
        val map = hgo_map_info.getData()
        // Map info goes at offset 0; the table1 copy at 64 overwrites anything longer than 64
        // bytes.
        System.arraycopy(map, 0, data, 0, map.size)

        //表1
        System.arraycopy(table1_data, 0, data, 64, table1_len)
        //表2
        System.arraycopy(table2_data, 0, data, 64 + table1_len, table2_len)

        //校验
        val crc16 = CRC.crc16(data, 0, total_size - 2)
        // CRC16 covers every byte except the last two, which then receive the CRC in the array
        // order CRC.crc16 returns.
        System.arraycopy(crc16, 0, data, total_size - 2, crc16.size)

        //计算crc的和
        hCRC = (crc16[0].toInt() and 0xff) + (crc16[1].toInt() and 0xff)
        Timber.d("hcrc=$hCRC")

        //写入文件
        val ditOut = File(outDirPath)
        // mkdirs, unlike the dsm.bin directory, creates every missing parent.
        if (!ditOut.exists()) {
            ditOut.mkdirs()
        }
        try {
            FileOutputStream(hgoFile).use { fos ->
                fos.write(data)
                fos.flush()
            }
        } catch (e: Exception) {
            throw RuntimeException("创建H.GO文件失败, " + e.message)
        }
        stopwatch.printUsedTime("", "生成h.go")
    }

    /**
     * Projects the four box corners onto a local plane anchored at the south-west corner, buffers
     * that polygon by meter with JTS, and maps the first four outline vertices back to lat/lng;
     * their bounding box is the result.
     */
    private fun bufferedBoundingBox(boundingBox: BoundingBox, meter: Double = DEFAULT_BUFFERED_LENGTH): BoundingBox {
        val projection = SimpleProjection(boundingBox.latSouth, boundingBox.lonWest)
        val lngs = arrayOf(LatLng(boundingBox.latSouth, boundingBox.lonWest)
                , LatLng(boundingBox.latNorth, boundingBox.lonWest)
                , LatLng(boundingBox.latNorth, boundingBox.lonEast)
                , LatLng(boundingBox.latSouth, boundingBox.lonEast))

        val buildGeometry = JtsUtils.buffer(JtsUtils.toPolygon(projection, arrayListOf(*lngs)), meter)
        val geoPoints = mutableListOf<GeoPoint>()
        // Fewer than four buffered vertices cannot yield a box, so the build is aborted.
        if (buildGeometry.coordinates.size < 4) throw RuntimeException("DSM区域计算出错")
        for (i in 0..3) {
            val coordinate = buildGeometry.coordinates[i]
            val lngLat = projection.Point2GeoPoint(coordinate.x, coordinate.y)
            val latitude = lngLat.latitude
            val longitude = lngLat.longitude
            geoPoints.add(GeoPoint(latitude, longitude))
        }
        return BoundingBox.fromGeoPoints(geoPoints)
    }
}
