/*
 * Turns an array of task codes into a payload with one byte per code, in the same order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v2;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public class SprayTaskData implements BufferSerializable {

    private int[] sprayTasks;

    public SprayTaskData(int[] sprayTasks) {
        this.sprayTasks = sprayTasks;
    }

    @Override
    public byte[] getBuffer() {
        // A null task array yields a null payload, and an empty array yields an empty byte array.
        if (sprayTasks == null) return null;
        int length = sprayTasks.length;
        byte[] bytes = new byte[length];

        for (int i = 0; i < length; i++) {
            // Masking keeps only the low byte of each code, so 0x1FF is sent as 0xFF.
            bytes[i] = (byte) (sprayTasks[i] & 0xff);
        }
        return bytes;
    }
}
