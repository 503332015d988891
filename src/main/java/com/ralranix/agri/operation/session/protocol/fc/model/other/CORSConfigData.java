/*
 * Packs connection settings into one buffer. The address goes first as 16 single bytes, then the
 * port as an unsigned 32-bit value, then the user name, password and mount point as raw 16-byte
 * arrays.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class CORSConfigData implements BufferSerializable {
    public static final int LEN = 16;

    public byte[] address = new byte[LEN];
    public byte[] userName = new byte[LEN];
    public byte[] password = new byte[LEN];
    public byte[] mountPoint = new byte[LEN];
    public int port;

    @Override
    public byte[] getBuffer() {

        BufferConverter converter = new BufferConverter(96);

        // The loop reads exactly LEN bytes, so replacing address with an array shorter than 16
        // throws an index exception.
        for (int i = 0; i < LEN; i++) {
            converter.putU8(address[i]);
        }
        converter.putU32(port);

        converter.putBytes(userName);
        converter.putBytes(password);
        converter.putBytes(mountPoint);

        return converter.buffer();
    }
}
