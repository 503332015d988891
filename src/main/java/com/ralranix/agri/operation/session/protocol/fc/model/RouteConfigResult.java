/*
 * Decodes a route-configuration reply of exactly 20 bytes into a 16-byte task block and a one-byte
 * waypoint count; the last three bytes are not read.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class RouteConfigResult implements BufferDeserializable {
    public byte[] taskInfo;
    public int waypointNumber;

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) return;

        // Any other length leaves taskInfo and waypointNumber as they were.
        if (buffer.length != 20) return;

        final BufferConverter converter = new BufferConverter(buffer);
        taskInfo = converter.getBytes(16);
        waypointNumber = converter.getU8();
    }

    @Override
    public String toString() {
        return "RouteConfigResult{" +
                "taskInfo=" + Arrays.toString(taskInfo) +
                ", waypointNumber=" + waypointNumber +
                '}';
    }
}
