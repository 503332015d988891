/*
 * Decodes a fixed 60-byte route record: version and state bytes, two padding bytes, four unsigned
 * 32-bit values, four one-byte task fields, four more padding bytes and a 32-byte custom block.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class RouteRecord implements BufferSerializable, BufferDeserializable {
    public int Version;
    public int State;
    public long RouteID;
    public long CreateTime;
    public long UpdateAtTime;
    public long PowerOnCount;
    public int PowerOnFlightCount;
    public int TaskStatus;
    public int TaskCurrentPoint;
    public int TaskWayPointNumber;
    public byte[] Custom;

    @Override
    public byte[] getBuffer() {
        return new byte[4];
    }

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) return;

        // 4 + 4*4 + 4 + 4 + 32 = 60; a buffer of any other length leaves every field as it was.
        if (buffer.length != 60) return;
        final BufferConverter converter = new BufferConverter(buffer);
        Version = converter.getU8();
        // The only signed byte in the record.
        State = converter.getS8();
        converter.offset(2);
        // These unsigned 32-bit values go into longs, so values above 2^31-1 stay positive.
        RouteID = converter.getU32();
        CreateTime = converter.getU32();
        UpdateAtTime = converter.getU32();
        PowerOnCount = converter.getU32();
        PowerOnFlightCount = converter.getU8();
        TaskStatus = converter.getU8();
        TaskCurrentPoint = converter.getU8();
        TaskWayPointNumber = converter.getU8();
        converter.offset(4);
        Custom = converter.getBytes(32);
    }
}
