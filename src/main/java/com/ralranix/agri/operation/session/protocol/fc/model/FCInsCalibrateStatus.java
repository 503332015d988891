/*
 * Pairs the four-byte command 3 request from getBuffer with a reply decoder that keeps only the
 * command and result bytes; READY (1), CALIBRATING (2), OK (3) and FAIL (4) are the constants
 * declared for reading result.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class FCInsCalibrateStatus implements BufferSerializable,BufferDeserializable {
    public static final int READY = 1;//准备好
    public static final int CALIBRATING = 2;//正在校准
    public static final int OK = 3;//校准完成
    public static final int FAIL = 4;//校准失败
    public int cmd;
    public int result;

    @Override
    public byte[] getBuffer() {
        return new byte[]{3, 0,0,0};
    }

    @Override
    public void setBuffer(byte[] data) {
        if(data == null)return;
        // A null reply or one under 4 bytes is ignored; bytes after the first two are never read.
        if(data.length < 4)return;
        BufferConverter bc = new BufferConverter(data);
        cmd = bc.getU8();
        result = bc.getU8();
    }
}
