/*
 * Builds a write command from an eight-byte header followed by the payload. The header carries cmd
 * (0x3 as initialized), the task index, a length, type (0 as initialized) and a 32-bit address.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class FCWriteRequest implements BufferSerializable {
    int cmd = 0x3;
    int taskIndex;
    /**
     * Sent as given in one byte; it is not derived from or checked against data.length.
     */
    int length;
    int type = 0;

    public long address;

    byte[] data;

    public FCWriteRequest(int taskIndex, int length, long address, byte[] data) {
        this.taskIndex = taskIndex;
        this.length = length;
        this.address = address;
        this.data = data;
    }

    @Override
    public String toString() {
        return "FCRequest2{" +
                "cmd=" + cmd +
                ", taskIndex=" + taskIndex +
                ", length=" + length +
                ", type=" + type +
                ", address=" + address +
                ", data=" + Arrays.toString(data) +
                '}';
    }

    @Override
    public byte[] getBuffer() {
        // The buffer is the payload plus the header, so 4 payload bytes give a 12-byte request;
        // null data throws NullPointerException here.
        BufferConverter conv = new BufferConverter(data.length + 8);
        conv.putU8(cmd);
        conv.putU8(taskIndex);
        conv.putU8(length);
        conv.putU8(type);
        conv.putU32(address);
        conv.putBytes(data);
        return conv.buffer();
    }
}
