/*
 * Combines a one-byte system mode with a control-data body of any SprayControlData type into one
 * payload. The mode comes first and the body follows. SprayControlDataResult splits a reply in the
 * same way.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.protocol.fc.spray.v3.model.SprayControlData;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayControlDataData<T extends SprayControlData> implements BufferSerializable {

    private int SystemMode;
    private T ControlData;

    public SetSprayControlDataData(int systemMode, T controlData) {
        SystemMode = systemMode;
        ControlData = controlData;
    }

    public SetSprayControlDataData<T> setSystemMode(int systemMode) {
        SystemMode = systemMode;
        return this;
    }

    public SetSprayControlDataData<T> setControlData(T controlData) {
        ControlData = controlData;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // ControlData must be set or this line throws NullPointerException, and its own getBuffer
        // supplies the body.
        byte[] buffer = ControlData.getBuffer();
        // A null body is treated as empty, so the message is then just the mode byte. A 6-byte
        // body gives 7 bytes in total, with the mode first.
        if (buffer == null) buffer = new byte[]{};
        BufferConverter converter = new BufferConverter(1 + buffer.length);
        converter.putU8(SystemMode);
        converter.putBytes(buffer);
        return converter.buffer();
    }
}
