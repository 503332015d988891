/*
 * Builds the 4-byte payload that deletes a route record, holding only the route id written as U32.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/** Asks the flight controller to delete the route record of a route id (U32). */
public class DeleteRouteRecord implements BufferSerializable {
    public long RouteID;

    public DeleteRouteRecord(int routeId) {
        // Reads the int as unsigned, so routeId -2 is stored as 4294967294.
        this.RouteID = routeId & 0xFFFFFFFFL;
    }

    @Override
    public byte[] getBuffer() {
        return new BufferConverter(4).putU32(RouteID).buffer();
    }
}
