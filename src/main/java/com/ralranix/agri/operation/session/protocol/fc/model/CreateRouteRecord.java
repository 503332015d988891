/*
 * Builds the payload that opens a route record: a U32 route id followed by a fixed 32-byte custom
 * block whenever a block is given.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Asks the flight controller to open a route (work) record: the route id (U32) and the 32-byte
 * custom block that {@link RouteRecord} reads back as Custom (e.g. {@link FCRouteRecordV1#getBytes()}).
 */
public class CreateRouteRecord implements BufferSerializable {
    public long RouteID;
    public byte[] Custom;

    public CreateRouteRecord(int routeId, byte[] custom) {
        // Masking keeps the int's bit pattern as an unsigned value, so -1 becomes 4294967295
        // rather than a negative long.
        this.RouteID = routeId & 0xFFFFFFFFL;
        this.Custom = custom;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(4 + 32);
        converter.putU32(RouteID);
        // With a null block, nothing is written after the id.
        if (Custom != null) {
            // Longer blocks are cut to 32 bytes; shorter ones are zero-padded.
            byte[] block = new byte[32];
            System.arraycopy(Custom, 0, block, 0, Math.min(32, Custom.length));
            converter.putBytes(block);
        }
        return converter.buffer();
    }
}
