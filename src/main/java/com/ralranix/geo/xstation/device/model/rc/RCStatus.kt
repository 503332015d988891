/*
 * Decodes a remote controller status message: twelve one-byte values read in declaration order,
 * then a 4-byte plane address, 16 bytes in all. Each setBuffer call overwrites every field,
 * reading from the start of the given buffer.
 */
package com.ralranix.geo.xstation.device.model.rc

import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.protocol.BufferDeserializable

import java.util.Arrays

class RCStatus : BufferDeserializable {
    var control_status: Int = 0 //遥控器控制状态
    var charge_status: Int = 0 //充电状态
    var spray_status: Int = 0 //喷幅状态
    var ultrasonic_status: Int = 0 //超声波设置状态
    var heat_status: Int = 0 //加热状态
    var battery_power: Int = 0 //电量
    var voice_level: Int = 0 //语音音量等级
    var joystick_mode: Int = 0 //摇杆模式
    var temperature: Int = 0 //温度
    var radio_rssi: Int = 0 //遥控器与空地链路模块之间的信号强度
    var heat_switch: Int = 0//加热开关
    var link_status: Int = 0
    var air_address: ByteArray = ByteArray(4)//飞机id，长度为4

    override fun setBuffer(buffer: ByteArray) {
        val bufferConvert = BufferConverter(buffer)
        control_status = bufferConvert.u8
        charge_status = bufferConvert.u8
        spray_status = bufferConvert.u8
        ultrasonic_status = bufferConvert.u8
        heat_status = bufferConvert.u8
        battery_power = bufferConvert.u8
        voice_level = bufferConvert.u8
        joystick_mode = bufferConvert.u8
        // Only the temperature is read as signed, so the byte 0xF6 becomes -10 rather than 246;
        // the other single-byte fields land in 0 to 255.
        temperature = bufferConvert.s8
        radio_rssi = bufferConvert.u8
        heat_switch = bufferConvert.u8
        link_status = bufferConvert.u8
        // The address comes after the twelve status bytes, starting at offset 12.
        air_address = bufferConvert.getBytes(4)
    }

    /**
     * Arrays.toString prints the address as signed decimal bytes, so a 0xFF byte shows as -1.
     */
    override fun toString(): String {
        return "RCStatus(control_status=$control_status, charge_status=$charge_status, spray_status=$spray_status, " +
                "ultrasonic_status=$ultrasonic_status, heat_status=$heat_status, battery_power=$battery_power, " +
                "voice_level=$voice_level, joystick_mode=$joystick_mode, temperature=$temperature, radio_rssi=$radio_rssi, " +
                "heat_switch=$heat_switch, link_status=$link_status, air_address=${Arrays.toString(air_address)})"
    }

}
