/*
 * Decodes a 129-byte reply: a status byte followed by 128 bytes copied into mMountPoints.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.BufferUtil;

public class LoginCorsStatus implements BufferDeserializable {
    public int status;
    public byte[] mMountPoints = new byte[129];

    @Override
    public void setBuffer(byte[] buffer) {
        BufferUtil.checkBufferSize(buffer, 129);
        BufferConverter bc = new BufferConverter(buffer);
        this.status = bc.getU8();
        // Only indices 0 to 127 are filled, so the last slot of the 129-byte array keeps its
        // previous value, which is 0 on a new object.
        for (int i = 0; i < 128; i++) {
            mMountPoints[i] = (byte) bc.getS8();
        }
    }
}
