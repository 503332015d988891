package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import android.util.Log;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class LightSensorResult implements BufferDeserializable {
    /**
     * The fields are long, so they can hold the full unsigned 32-bit range without turning
     * negative.
     */
    public long ch1;
    public long ch2;
    public long ch3;
    public long ch4;
    public long time;
    public long todo;

    @Override
    public void setBuffer(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return;
        }

        Log.d("LightSensorResult", String.valueOf(bytes.length));

        BufferConverter bufferConverter = new BufferConverter(bytes);
        // time is read first even though it is declared after the channels.
        this.time = bufferConverter.getU32();
        this.ch1 = bufferConverter.getU32();
        this.ch2 = bufferConverter.getU32();
        this.ch3 = bufferConverter.getU32();
        this.ch4 = bufferConverter.getU32();
        this.todo = bufferConverter.getU32();
    }

    @Override
    public String toString() {
        return "LightSensorResult{" +
                "time=" + time +
                ", ch1=" + ch1 +
                ", ch2=" + ch2 +
                ", ch3=" + ch3 +
                ", ch4=" + ch4 +
                ", todo=" + todo +
                '}';
    }
}
