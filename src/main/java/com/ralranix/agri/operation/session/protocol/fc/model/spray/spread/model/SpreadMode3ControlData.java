/*
 * Encodes and decodes the task-mode spreader payload as an 8-byte header followed by raw waypoint
 * bytes. The header holds dosage, fan speed, waypoint count and width, then two reserved bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/*
 模式3 控制数据
 */
public class SpreadMode3ControlData extends SpreadControlData {
    public int Dosage;
    public int FanSpeed;
    /**
     * Written as given. It is never derived from the length of Waypoints, so the caller keeps the
     * two consistent.
     */
    public short WayPointCount;
    public int Width;
    public byte[] Waypoints = new byte[200];

    @Override
    public byte[] getBuffer() {
        // A null waypoint array becomes empty, so the output is just the 8-byte header. With the
        // default 200 bytes the buffer is 208 bytes.
        if (Waypoints == null) {
            Waypoints = new byte[0];
        }
        BufferConverter converter = new BufferConverter(8 + Waypoints.length);
        converter.putU16(Dosage);
        converter.putU16(FanSpeed);
        converter.putU8((int) WayPointCount);
        converter.putU8(Width);
        converter.offset(2);
        converter.putBytes(Waypoints);
        return converter.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // Decoding skips the width byte along with the two reserved bytes, so Width keeps its
        // previous value after setBuffer.
        checkBuffer(buffer, 4); //大小为8~208字节不定
        BufferConverter converter = new BufferConverter(buffer);
        Dosage = converter.getU16();
        FanSpeed = converter.getU16();
        WayPointCount = (short) converter.getU8();
        converter.offset(3); //保留3字节
        // Takes every byte after the 8-byte header as waypoint data. For example, a 208-byte
        // buffer yields 200 waypoint bytes.
        Waypoints = converter.getBytes(buffer.length - 8);
    }
}
