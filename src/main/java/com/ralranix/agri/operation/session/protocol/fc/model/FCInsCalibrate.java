/*
 * Pairs the four-byte command 2 request from getBuffer with a reply decoder in setBuffer that
 * reads the command and result bytes, then skips two; OK (0) and FAIL (1) are the declared result
 * values. A null reply or one under 4 bytes leaves both fields unchanged.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class FCInsCalibrate implements BufferSerializable,BufferDeserializable {
    public static final int OK = 0;
    public static final int FAIL = 1;
    public int cmd;
    public int result;

    @Override
    public byte[] getBuffer() {
        return new byte[]{2, 0,0,0};
    }

    @Override
    public void setBuffer(byte[] data) {
        if(data == null)return;
        if(data.length < 4)return;
        BufferConverter bc = new BufferConverter(data);
        cmd = bc.getU8();
        result = bc.getU8();
        bc.offset(2);
    }
}
