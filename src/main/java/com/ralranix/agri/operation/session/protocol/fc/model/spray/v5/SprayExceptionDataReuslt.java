/*
 * Decodes an exception report. The wire order is 16 custom bytes, four pump status bytes, four
 * atomizer status bytes, a system status, a waypoint index and three signed values for longitude,
 * latitude and height. That order differs from the field declarations, so setBuffer, not the
 * declarations, defines the layout.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.HexString;

public class SprayExceptionDataReuslt implements BufferDeserializable{

    public byte[] CustomData = new byte[16];
    public int Longitude;
    public int Latitude;
    public int Height;

    public byte[] PumpStatus = new byte[4];
    public byte[] AtomizerStatus = new byte[4];

    public short WaypointIndex;
    public short SystemStatus;

    public SprayExceptionDataReuslt() {

    }

    @Override
    public void setBuffer(byte[] data) {
        BufferConverter converter = new BufferConverter(data);
        // getBytes replaces the preallocated arrays, so their contents and lengths come from these
        // reads of 16, 4 and 4 bytes rather than from the initial allocations.
        CustomData = converter.getBytes(16);
        PumpStatus = converter.getBytes(4);
        AtomizerStatus = converter.getBytes(4);
        SystemStatus = (short) converter.getU8();
        // The waypoint index is a single unsigned byte, so it holds 0 to 255.
        WaypointIndex = (short) converter.getU8();
        // Two positions are skipped after the status and waypoint bytes, so the three signed
        // values begin at byte offset 28 (16 + 4 + 4 + 1 + 1 + 2).
        converter.offset(2);
        Longitude = converter.getS32();
        Latitude = converter.getS32();
        Height = converter.getS32();
    }

    @Override
    public String toString() {
        return "SprayExceptionDataReuslt{" +
                "CustomData=" + HexString.valueOf(CustomData) +
                ", PumpStatus=" + HexString.valueOf(PumpStatus) +
                ", AtomizerStatus=" + HexString.valueOf(AtomizerStatus) +
                ", SystemStatus=" + SystemStatus +
                ", WaypointIndex=" + WaypointIndex +
                ", Longitude=" + Longitude +
                ", Latitude=" + Latitude +
                ", Height=" + Height +
                '}';
    }
}
