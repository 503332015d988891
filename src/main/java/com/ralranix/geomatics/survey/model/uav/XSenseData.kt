/*
 * Holds the latest readings from an obstacle-sensing device and fills them through three
 * overloaded update methods, one for each kind of incoming result. Each update ignores a null
 * result and copies its fields, so each group of fields keeps its last values until a result of
 * its own kind arrives. The obstacle update takes a grid of occupied cells placed around a scaled
 * latitude/longitude origin and turns each cell into a geographic position by projecting around
 * that origin. A nested path holder and a few flags sit beside these but are not set here.
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.SlamDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseInfo
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseObstacleResult
import com.ralranix.geomatics.survey.model.constant.AppProfileConst
import com.ralranix.geomatics.survey.utils.DataUpdateState
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.geo.Point
import com.dorravia.support.geo.SimpleProjection

import timber.log.Timber

class XSenseData {
    var deviceType: Int = 0
    var foundObstacle: Boolean = false
    var deviceStatus: Int = 0
    var temperature: Int = 0
    var obstacleDistance: Double = 0.0

    fun update(result: SlamDataResult?) {
        result ?: return
        deviceType = result.OAVersion
        foundObstacle = result.ObstacleFlag == 1
        deviceStatus = result.DeviceStatus
        temperature = result.Temperature
        // The raw distance is divided by 10 and then the profile offset is subtracted, so a raw
        // 125 gives 12.5 minus that offset.
        obstacleDistance = result.ObstacleDistance / 10.0 - AppProfileConst.XSENSE_DISTANCE_OFFSET
    }

    var OaOpenStatus: Int = 0
    var Light_PWM: Int = 0
    var FanOpenStatus: Int = 0
    var SensitivityMode: Int = 0
    var ErrorCode: Int = 0
    var BootVersion: Long = 0

    fun update(result: XSenseInfo?) {
        result ?: return
        OaOpenStatus = result.OaOpenStatus
        Light_PWM = result.Light_PWM
        FanOpenStatus = result.FanOpenStatus
        SensitivityMode = result.SensitivityMode
        ErrorCode = result.ErrorCode
        BootVersion = result.BootVersion
    }

    //障碍物基准点经纬度
    var obstacleBasePoint: ILatLng = LatLng()

    //障碍物（每个cell）位置：为精确经纬度
    var obstacles: MutableList<ILatLng> = arrayListOf()
    /**
     * Holds the last cell size received, in projection units per cell, and starts at 1.
     */
    var OA_Resolution = 1

    fun update(data: XSenseObstacleResult?) {
        data ?: return
        Timber.d(data.toString())
        // A zero width would make the modulo and division below fail, so such frames are logged
        // and dropped before any field changes.
        if (data.Width == 0 || data.Height == 0) {
            Timber.w("wrong w or h, width=${data.Width}, height=${data.Height}")
            return
        }

        // Coordinates arrive as integers scaled by 1E7, so 300000000 becomes 30.0 degrees.
        val originLng = LatLng(
            data.Latitude * 1E-7,
            data.Longitude * 1E-7
        )

        // The projection is centred on the origin, so cell offsets are added in its planar units
        // and the result is converted back to latitude and longitude.
        val projection = SimpleProjection(originLng)
        val point = projection.GeoPoint2Point(originLng)

        obstacleBasePoint.setLatitude(originLng.latitude)
        obstacleBasePoint.setLongitude(originLng.longitude)

        var pt = Point()
        OA_Resolution = data.Resolution
        for (i in data.Cells.indices) {
            val oneCell = data.Cells[i]
            //根据index， 换算出在X，Y，以当前位置为0，0，东北方向为向正轴的坐标
            val x = oneCell.CellIndex % data.Width
            val y = oneCell.CellIndex / data.Width
            Timber.d("add cell x=$x, y=$y")
            // The offset is the cell position scaled by Resolution projection units per cell.
            pt.setX(point.x + x * data.Resolution)
            pt.setY(point.y + y * data.Resolution)
            // Each position is appended to whatever obstacles already holds.
            obstacles.add(
                projection.Point2GeoPoint(pt)
            )
        }

    }


    inner class PlanPathInfo{
        var timestamp = 0L
        var number = 0L
        var pathPageCount = 0
        var pathPageRead = 0
        var points: List<LatLngAlt> = arrayListOf()
        var updateState = DataUpdateState(2000L)
    }


    //在Plan的航线 barrier list
    var planPathInfo = PlanPathInfo()

    var obstacleAvoidEnabled: Int = 0
    var updateTime: Long = 0

    var exist = false
}
