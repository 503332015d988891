/*
 * AB-point spray payload with an 8-byte header: dosage and span as unsigned 16-bit values, droplet
 * and waypoint count as unsigned bytes, then 2 skipped bytes. The raw waypoint bytes follow the
 * header. setBuffer and getBuffer walk the same layout, and the waypoint block takes whatever
 * length the buffer or array has.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v3.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

/**
 * AB点喷洒 Spray between A B Point
 */
public class SprayMode3ControlData extends SprayControlData {
    public int Dosage;
    public int Span;

    /**
     * 唯一值  Unique
     */
    public int Droplet;
    public short WaypointCount;

    /**
     * With the default 200 bytes, a fresh instance serializes to 208 bytes.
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
    public void setBuffer(byte[] bytes) {
        checkBuffer(bytes, 8);
        BufferConverter converter = new BufferConverter(bytes);
        Dosage = converter.getU16();
        Span = converter.getU16();
        Droplet = converter.getU8();
        WaypointCount = (short) converter.getU8();
        // The two skipped bytes keep the header at 8 bytes, so waypoints start at offset 8 in both
        // directions.
        converter.offset(2);
        // Waypoints take the whole rest of the buffer, so a 48-byte buffer gives 40 bytes.
        // WaypointCount is stored as read and is not compared with this length.
        Waypoints = converter.getBytes(bytes.length - 8);
    }

    @Override
    public byte[] getBuffer() {
        // A null array is replaced with an empty one, so the output is just the 8-byte header.
        if (Waypoints == null) Waypoints = new byte[0];
        BufferConverter converter = new BufferConverter(8 + Waypoints.length);
        converter.putU16(Dosage);
        converter.putU16(Span);
        converter.putU8(Droplet);
        converter.putU8(WaypointCount);
        converter.offset(2);
        converter.putBytes(Waypoints);
        return converter.buffer();
    }
}
