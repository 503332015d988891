/*
 * Decodes a fixed 40-byte exception record from the sprayer into public fields. It holds 16 custom
 * bytes, four pump and four atomizer status bytes, a system status, a waypoint index and three
 * signed 32-bit position values, read in declaration order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayExceptionDataResult implements BufferDeserializable {

    /**
     * 自定义数据
     */
    public byte[] CustomData = new byte[16];
    /**
     * 水泵状态
     */
    public byte[] PumpStatus = new byte[4];
    /**
     * 雾化器状态
     */
    public byte[] AtomizerStatus = new byte[4];
    /**
     * Holds the single unsigned status byte at offset 24.
     */
    public short SystemStatus;
    /**
     * 航点编号
     */
    public short WaypointIndex;
    /**
     * 经度
     */
    public int Longitude;
    /**
     * 纬度
     */
    public int Latitude;
    /**
     * 高度
     */
    public int Height;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter converter = new BufferConverter(buffer);
        // getBytes replaces the preallocated arrays, so their initial sizes matter only before the
        // first decode.
        CustomData = converter.getBytes(16);
        PumpStatus = converter.getBytes(4);
        AtomizerStatus = converter.getBytes(4);
        SystemStatus = (short) converter.getU8();
        WaypointIndex = (short) converter.getU8();
        // Two padding bytes after the two single-byte fields put the three signed 32-bit values at
        // bytes 28, 32 and 36, which ends the record at byte 40.
        converter.offset(2);
        Longitude = converter.getS32();
        Latitude = converter.getS32();
        Height = converter.getS32();
    }
}
