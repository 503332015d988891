/*
 * Decodes a 16-byte status reply in one sequential pass, then fills three derived ver fields from
 * values already read. toString prints only the first seven fields, not the sonar or ver values.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class OpticalFlowResult implements BufferDeserializable {
    public int flag;
    public int led_state;
    public int squal;
    public int delt_x;
    public int delt_y;
    public int shutter_time_us;
    public int frame_rate_hz;

    public int ver1;
    public int ver2;
    public int ver3;

    public int sonar_num;
    public int sonar_power;
    public int sonar_mean;
    public int sonar_energy;

    @Override
    public void setBuffer(byte[] buffer) {
        if(buffer==null)return;
        if(buffer.length < 16)return;
        BufferConverter converter = new BufferConverter(buffer);

        // The reads take exactly 16 bytes, matching the length check. They are four single bytes,
        // two signed 16-bit deltas, two unsigned 16-bit values, two more bytes and one unsigned
        // 16-bit energy value.
        flag = converter.getU8();
        led_state = converter.getU8();
        squal = converter.getU8();
        sonar_num = converter.getU8();
        ver1 = sonar_num;
        delt_x = converter.getS16();
        delt_y = converter.getS16();
        shutter_time_us = converter.getU16();
        frame_rate_hz = converter.getU16();
        sonar_power = converter.getU8();
        sonar_mean = converter.getU8();
        // ver3 joins sonar_mean as the high byte with sonar_power as the low byte: a mean of 2 and
        // a power of 5 give 2*256+5 = 517.
        ver3 = (sonar_mean<<8)+sonar_power;
        sonar_energy = converter.getU16();
        ver2 = sonar_energy;
    }

    @Override
    public String toString() {
        return "{" +
                "flag=" + flag +
                ", led_state=" + led_state +
                ", squal=" + squal +
                ", delt_x=" + delt_x +
                ", delt_y=" + delt_y +
                ", shutter_time_us=" + shutter_time_us +
                ", frame_rate_hz=" + frame_rate_hz +
                '}';
    }
}
