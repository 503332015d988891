/*
 * Same wire layout as the mode 3 payload: an 8-byte header of U32 dosage, U16 span, U8 droplet and
 * U8 waypoint count, then every remaining byte as waypoints.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

/**
 *  模式4 <br/><br/>
 *
 * 设置流量、span、雾滴及航点 <br/>
 */
public class SprayMode4ControlData extends SprayControlData {

    // U32
    public int Dosage;

    // U16
    public int Span;

    // U8
    public int Droplet;

    // U8
    public short WaypointCount;

    public byte[] Waypoints = new byte[200];

    @Override
    public String toString() {
        // Unlike the mode 3 class, the string carries no class name, and it lists all waypoint
        // bytes.
        return "{" +
                "Dosage=" + Dosage +
                ", Span=" + Span +
                ", Droplet=" + Droplet +
                ", WaypointCount=" + WaypointCount +
                ", Waypoints=" + Arrays.toString(Waypoints) +
                '}';
    }

    @Override
    public void setBuffer(byte[] buffer) {
        super.checkBuffer(buffer, 8);
        BufferConverter converter = new BufferConverter(buffer);

        Dosage = (int)converter.getU32();
        Span = converter.getU16();
        Droplet = converter.getU8();
        WaypointCount = (short) converter.getU8();
        // Takes buffer.length - 8 bytes, replacing the default 200-byte array; the count byte does
        // not limit it.
        Waypoints = converter.getBytes(buffer.length - 8);

    }

    @Override
    public byte[] getBuffer() {
        // Substituting an empty array makes a null field encode as just the header.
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
