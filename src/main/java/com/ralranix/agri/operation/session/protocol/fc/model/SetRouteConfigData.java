/*
 * Packs a route configuration into 20 bytes. The custom block comes first at offsets 0-15.
 * waypointNumber, startPointIndex, routeMode and id follow at offsets 16-19, one byte each, in the
 * reverse of their declaration order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetRouteConfigData implements BufferSerializable {
    /**
     * id, routeMode and startPointIndex have no setters and are assigned directly through these
     * public fields.
     */
    public int id;
    public int routeMode;
    public int startPointIndex;
    public int waypointNumber;
    /**
     * Starts as a 16-byte array so the 20-byte layout holds without setCustom. setCustom stores
     * the given reference, so later edits to that array change the next buffer.
     */
    public byte[] custom = new byte[16];

    public SetRouteConfigData setCustom(byte[] custom) {
        this.custom = custom;
        return this;
    }

    public SetRouteConfigData setWaypointNumber(int waypointNumber) {
        this.waypointNumber = waypointNumber;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(20);
        converter.putBytes(custom);
        converter.putU8(waypointNumber);
        converter.putU8(startPointIndex);
        converter.putU8(routeMode);
        converter.putU8(id);
        return converter.buffer();
    }
}
