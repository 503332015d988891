/*
 * Serializes a route header into 24 bytes: the custom block, then the waypoint count, the start
 * index, two one-byte mode values and an id.
 */
package com.ralranix.agri.operation.session.protocol.rover.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SetRoverRouteConfigData implements BufferSerializable {
    /**
     * custom must stay 16 bytes, because the 2+2+1+1+2 = 8 bytes that follow it fill the 24-byte
     * buffer exactly.
     */
    public byte[] custom = new byte[16];
    public int waypointNumber;
    public int startPointIndex;
    public int routeMode;
    public int routeType;
    public int id;

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(24);
        converter.putBytes(custom);
        // waypointNumber, startPointIndex and id each go through putU16, so values above 65535
        // cannot fit in their two bytes.
        converter.putU16(waypointNumber);
        converter.putU16(startPointIndex);
        converter.putU8(routeMode);
        converter.putU8(routeType);
        converter.putU16(id);
        return converter.buffer();
    }

    @Override
    public String toString() {
        return "SetRoverRouteConfigData{" +
                "custom=" + Arrays.toString(custom) +
                ", waypointNumber=" + waypointNumber +
                ", startPointIndex=" + startPointIndex +
                ", routeMode=" + routeMode +
                ", routeType=" + routeType +
                ", id=" + id +
                '}';
    }
}
