/*
 * Variable-length payload: an 8-byte header of dosage, span, droplet and waypoint count, followed
 * by raw waypoint bytes whose length is set by the buffer rather than by the count.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

/**
 *  模式3 <br/><br/>
 *
 * 设置流量、span、雾滴及航点 <br/>
 */
public class SprayMode3ControlData extends SprayControlData {

    // U32
    public int Dosage;

    // U16
    public int Span;

    // U8
    public int Droplet;

    // U8
    public short WaypointCount;

    /**
     * With this 200-byte default, a fresh object encodes to 208 bytes until the array is replaced.
     */
    public byte[] Waypoints = new byte[200];

    @Override
    public String toString() {
        return "SprayMode3ControlData{" +
                "Dosage=" + Dosage +
                ", Span=" + Span +
                ", Droplet=" + Droplet +
                ", WaypointCount=" + WaypointCount +
                ", Waypoints=" + Arrays.toString(Waypoints) +
                '}';
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // Only the header size is checked; a buffer of exactly 8 bytes yields an empty Waypoints
        // array.
        super.checkBuffer(buffer, 8);
        BufferConverter converter = new BufferConverter(buffer);

        Dosage = (int)converter.getU32();
        Span = converter.getU16();
        Droplet = converter.getU8();
        // WaypointCount is read as-is and is never compared with the number of waypoint bytes.
        WaypointCount = (short) converter.getU8();

        // the remainder after the 8-byte header holds the waypoints
        Waypoints = converter.getBytes(buffer.length - 8);

    }

    @Override
    public byte[] getBuffer() {
        // A null array is swapped for an empty one, so the object then encodes as the bare 8-byte
        // header.
        if (Waypoints == null) {
            Waypoints = new byte[0];
        }

        BufferConverter converter = new BufferConverter(8 + Waypoints.length);
        converter.putU32(Dosage);
        converter.putU16(Span);
        converter.putU8(Droplet);
        converter.putU8(WaypointCount);
        converter.putBytes(Waypoints);
        return converter.buffer();
    }

}
