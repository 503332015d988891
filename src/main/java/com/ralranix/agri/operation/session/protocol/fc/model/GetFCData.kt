/*
 * Decodes one fixed 48-byte telemetry frame into the public fields of Result, reading them in
 * strict wire order through a single BufferConverter cursor. Each read consumes the width named in
 * its comment, so reordering, adding or retyping a read shifts every field after it. toString
 * renders the decoded fields as text.
 */
package com.ralranix.agri.operation.session.protocol.fc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

// 飞控遥测封装
class GetFCData {
    class Result : BufferDeserializable {
        var FlightTime: Long = 0//飞行时长
        var RCType: Short = 0//遥控器型号
        var RCRSSI: Short = 0//遥控器信号强度
        var FlightMode: Short = 0//飞行模式
        var FlightStatus: Short = 0//飞行状态
        var DiffAge: Short = 0//差分间隔时间
        var HeadingAccuracy: Short = 0//航向精度
        var SensorState: Short = 0//传感器状态
        var StationID: Short = 0//站ID
        var SatelliteNumber: Int = 0//卫星数量
        var SatelliteAccuracy: Int = 0//卫星精度
        var HomeLongitude: Int = 0//HOME点 经度
        var HomeLatitude: Int = 0//HOME点 纬度
        var Longitude: Int = 0//经度
        var Latitude: Int = 0//纬度
        var Height: Int = 0//高度
        var Heading: Int = 0//航向
        var GroundSpeed: Int = 0//地速
        var DownSpeed: Int = 0//下降速度
        var Voltage: Int = 0//电池电压
        var AbsoluteHeight: Int = 0//绝对高度
        var FixMode: Short = 0//定位模式
        var SonarEnabled: Short = 0//声纳高度是否启用

        var xV = 0//X轴速度
        var yV = 0//Y轴速度

        /**
         * A frame shorter than 48 bytes is ignored without error, so a reused Result keeps its
         * previous values and a fresh one stays all zero. A longer frame has its first 48 bytes
         * decoded and the rest ignored.
         */
        override fun setBuffer(buffer: ByteArray) {
            if (buffer.size < 48) {
                return
            }
            val converter = BufferConverter(buffer)

            // FlightTime takes bytes 0-3 and the six one-byte fields take bytes 4-9. Signed reads
            // keep their sign when widened to Short, so RCRSSI and FlightStatus can be negative.
            FlightTime = converter.getU32()//飞行时长 u32
            RCType = converter.getU8().toShort()//遥控器型号 u8
            RCRSSI = converter.getS8().toShort()//遥控器信号 s8
            FlightMode = converter.getU8().toShort()//飞行模式 u8
            FlightStatus = converter.getS8().toShort()//飞行状态 s8
            DiffAge = converter.getU8().toShort()//差分 u8
            HeadingAccuracy = converter.getU8().toShort()//航向精度 u8
            // These two signed 16-bit fields take bytes 10-13, and the two satellite bytes follow
            // at 14-15.
            SensorState = converter.getS16().toShort()//传感器状态 s16
            StationID = converter.getS16().toShort()//站ID s16
            SatelliteNumber = converter.getU8().toInt()//卫星数量 u8
            SatelliteAccuracy = converter.getU8().toInt()//卫星精度 u8

            // Five signed 32-bit values fill bytes 16-35 and three signed 16-bit values fill bytes
            // 36-41; no unit conversion is applied to any of them.
            HomeLongitude = converter.getS32().toInt()//home点经度 s32
            HomeLatitude = converter.getS32().toInt()//home点纬度 s32
            Longitude = converter.getS32().toInt()//经度 s32
            Latitude = converter.getS32().toInt()//纬度 s32
            Height = converter.getS32().toInt()//高度 s32
            Heading = converter.getS16().toInt()//航向 s16
            GroundSpeed = converter.getS16().toInt()//地速 s16
            DownSpeed = converter.getS16().toInt()//下降速度 s16

            // Voltage and AbsoluteHeight are unsigned 16-bit values at bytes 42-45. The last two
            // single bytes end exactly at the 48-byte minimum checked above: 4 + 6 + 4 + 2 + 20 +
            // 6 + 4 + 2 = 48.
            Voltage = converter.getU16().toInt()//电池电压 u16
            AbsoluteHeight = converter.getU16().toInt()//绝对高度 u16
            FixMode = converter.getU8().toShort()//定位模式u8
            SonarEnabled = converter.getU8().toShort()//声纳高度是否启用u8
        }

        override fun toString(): String {
            return "Result{" +
                    "FlightTime=" + FlightTime +
                    ", RCType=" + RCType +
                    ", RCRSSI=" + RCRSSI +
                    ", FlightMode=" + FlightMode +
                    ", FlightStatus=" + FlightStatus +
                    ", DiffAge=" + DiffAge +
                    ", HeadingAccuracy=" + HeadingAccuracy +
                    ", SensorState=" + SensorState +
                    ", StationID=" + StationID +
                    ", SatelliteNumber=" + SatelliteNumber +
                    ", SatelliteAccuracy=" + SatelliteAccuracy +
                    ", HomeLongitude=" + HomeLongitude +
                    ", HomeLatitude=" + HomeLatitude +
                    ", Longitude=" + Longitude +
                    ", Latitude=" + Latitude +
                    ", Height=" + Height +
                    ", Heading=" + Heading +
                    ", GroundSpeed=" + GroundSpeed +
                    ", DownSpeed=" + DownSpeed +
                    ", Voltage=" + Voltage +
                    ", AbsoluteHeight=" + AbsoluteHeight +
                    ", FixMode=" + FixMode +
                    ", SonarEnabled=" + SonarEnabled +
                    '}'
        }
    }
}
