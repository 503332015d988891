/*
 * Exchanges an altitude and the isWarpfine flag as a 5-byte record: a signed 32-bit altitude
 * followed by one unsigned byte, written and read in the same order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class CheckInitData implements BufferSerializable, BufferDeserializable {
    public int altitude;
    /**
     * Defaults to 1, so an outgoing record sends 1 unless a caller changes it.
     */
    public int isWarpfine = 1;

    @Override
    public byte[] getBuffer() {
        BufferConverter bufferConverter = new BufferConverter(5);
        bufferConverter.putS32(this.altitude);
        bufferConverter.putU8(this.isWarpfine);
        return bufferConverter.buffer();
    }

    @Override
    public void setBuffer(byte[] bytes) {
        // Null or empty input returns early and keeps both fields unchanged.
        if (bytes == null || bytes.length <= 0) {
            return;
        }

        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.altitude = bufferConverter.getS32();
        this.isWarpfine = bufferConverter.getU8();
    }

    @Override
    public String toString() {
        return "CheckInitData{" +
                "altitude=" + altitude +
                ", isWarpfine=" + isWarpfine +
                '}';
    }
}
