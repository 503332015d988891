/*
 * Builds a 25-byte request from one unsigned byte type followed by the whole xStationIp array.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class PhotoTransmissionData implements BufferSerializable {
    public int type;
    public byte[] xStationIp = new byte[24];

    @Override
    public byte[] getBuffer() {
        BufferConverter bufferConverter = new BufferConverter(25);
        bufferConverter.putU8(this.type);
        // Every byte of xStationIp is written, so the array must stay 24 bytes for the total to
        // match the 25 allocated.
        bufferConverter.putBytes(this.xStationIp);
        return bufferConverter.buffer();
    }

}
