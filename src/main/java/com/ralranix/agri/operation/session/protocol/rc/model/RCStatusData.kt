/*
 * Decodes the remote's status report: twelve one-byte fields, a four-byte air address, and then,
 * if present, two 32-bit link-key words. Fields are read strictly in sequence, so their order here
 * is the wire layout.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter
import java.util.Arrays

class RCStatusData : BufferDeserializable {
    var control_status: Int = 0
    var charge_status: Int = 0
    var spray_status: Int = 0
    var ultrasonic_status: Int = 0
    var heat_status: Int = 0
    var battery_power: Int = 0
    var voice_level: Int = 0
    var joystick_mode: Int = 0
    var temperature: Int = 0
    var radio_rssi: Int = 0
    var heat_switch: Int = 0
    var link_status: Int = 0
    var air_address: ByteArray = ByteArray(4)
    var rc_linkkey: LongArray = LongArray(2)

    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).apply {
            control_status = getU8()
            charge_status = getU8()
            spray_status = getU8()
            ultrasonic_status = getU8()
            heat_status = getU8()
            battery_power = getU8()
            voice_level = getU8()
            joystick_mode = getU8()
            // Temperature is the only signed byte: a raw 0xF6 reads as -10, while the other fields
            // read as 0 to 255.
            temperature = getS8()
            radio_rssi = getU8()
            heat_switch = getU8()
            link_status = getU8()
            air_address = getBytes(4)

            // The twelve single bytes plus four address bytes take 16, and the two key words need
            // 8 more, hence 24. A shorter buffer leaves rc_linkkey at its previous values.
            if (buffer.size >= 24) {
                rc_linkkey[0] = getU32()
                rc_linkkey[1] = getU32()
            }
        }
    }

    override fun toString(): String {
        return "RCStatusData(control_status=$control_status, charge_status=$charge_status, spray_status=$spray_status, ultrasonic_status=$ultrasonic_status, heat_status=$heat_status, battery_power=$battery_power, voice_level=$voice_level, joystick_mode=$joystick_mode, temperature=$temperature, radio_rssi=$radio_rssi, heat_switch=$heat_switch, link_status=$link_status, air_address=${Arrays.toString(
            air_address)})"
    }
}
