/*
 * Serializes a firmware size and package count into a 48-byte buffer.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class FirmwareInfo implements BufferSerializable {

    public int size;
    public int totalPackage;

    @Override
    public byte[] getBuffer() {
        // Only the first 6 bytes are written: a signed 32-bit size, then a signed 16-bit package
        // count. The remaining 42 bytes hold whatever the new converter starts with.
        BufferConverter bc = new BufferConverter(48);
        bc.putS32(size);
        bc.putS16(totalPackage);
        return bc.buffer();
    }

    @Override
    public String toString() {
        return "FirmwareInfo{" +
                "size=" + size +
                ", totalPackage=" + totalPackage +
                '}';
    }
}
