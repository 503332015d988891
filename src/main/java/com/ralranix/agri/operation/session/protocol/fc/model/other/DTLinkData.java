/*
 * Builds a fixed eight-byte request naming a position and a length, and keeps the reply bytes
 * exactly as received. getStatus reads the first byte of the reply.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public class DTLinkData implements BufferSerializable, BufferDeserializable {
    private int position;
    private int length;
    private byte[] buffer;

    public DTLinkData(int position, int length) {
        this.position = position;
        this.length = length;
    }

    @Override
    public byte[] getBuffer() {
        // The layout is the constant 0x82, a zero byte, the length as 16 bits lowest byte first,
        // then the position as 32 bits lowest byte first. Position 0x12345 with length 256 gives
        // 82 00 00 01 45 23 01 00; length bits above 16 are dropped.
        byte ret[] = new byte[8];
        ret[0] = (byte) 0x82;
        ret[1] = (byte) 0;
        ret[2] = (byte) (length & 0xff);
        ret[3] = (byte) ((length >> 8) & 0xff);
        ret[4] = (byte) (position & 0xff);
        ret[5] = (byte) ((position >> 8) & 0xff);
        ret[6] = (byte) ((position >> 16) & 0xff);
        ret[7] = (byte) ((position >> 24) & 0xff);

        return ret;
    }

    @Override
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getData() {
        return this.buffer;
    }

    public int getStatus() {
        // Returns 0 for a missing or empty reply. Otherwise it returns the first byte as a signed
        // Java byte, so 0xFF returns -1.
        if (buffer == null || buffer.length == 0) return 0;
        return buffer[0];
    }
}
