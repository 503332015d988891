/*
 * AB-point broadcast payload laid out like the AB-point spray mode. The 8-byte header holds dosage
 * and span as unsigned 16-bit values, droplet and waypoint count as unsigned bytes, and 2 skipped
 * bytes. Raw waypoint bytes of any length follow it. This toString omits the class name.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v3.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

/**
 * AB点播洒
 */
public class SprayMode4ControlData extends SprayControlData {
    public int Dosage;
    public int Span;

    /**
     * 唯一值  Unique
     */
    public int Droplet;
    public short WaypointCount;
    /**
     * A fresh instance therefore serializes to 8 + 200 = 208 bytes.
     */
    public byte[] Waypoints = new byte[200];

    @Override
    public String toString() {
        return "{" +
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
        // Skipping 2 bytes after the count puts the waypoint block at offset 8, matching
        // getBuffer.
        converter.offset(2);
        // A buffer of exactly 8 bytes leaves an empty waypoint array. WaypointCount is not checked
        // against the byte count.
        Waypoints = converter.getBytes(bytes.length - 8);
    }

    @Override
    public byte[] getBuffer() {
        // Null becomes an empty array, giving a header-only 8-byte result.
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
