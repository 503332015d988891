/*
 * Builds a payload of one mode byte followed by the serialised bytes of a SprayControlData subtype
 * chosen by the type parameter, so one class serves every control-data shape.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayControlData;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayControlDataData<T extends SprayControlData> implements BufferSerializable {

    private int SystemMode;
    private T ControlData;

    public SetSprayControlDataData() {

    }

    public SetSprayControlDataData(int SystemMode, T ControlData) {
        this.SystemMode = SystemMode;
        this.ControlData = ControlData;
    }

    public SetSprayControlDataData<T> setSystemMode(int systemMode) {
        this.SystemMode = systemMode;
        return this;
    }

    public SetSprayControlDataData<T> setControlData(T controlData) {
        this.ControlData = controlData;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // ControlData must be set before this call because its getBuffer is invoked directly. A
        // null result becomes an empty array, so the output is then just the mode byte.
        byte[] source = ControlData.getBuffer();
        if (source == null) {
            source = new byte[0];
        }
        // The buffer is sized as the payload plus one for the mode: 6 control bytes give a 7-byte
        // buffer with the mode at position 0.
        BufferConverter converter = new BufferConverter(source.length + 1);
        converter.putU8(SystemMode);
        converter.putBytes(source);
        return converter.buffer();
    }
}
