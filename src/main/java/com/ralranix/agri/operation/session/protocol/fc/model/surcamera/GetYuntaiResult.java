package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class GetYuntaiResult implements BufferDeserializable {

    public int roll;
    public int pitch;
    public int heading;
    public int speed;
    public int todo1;
    public int todo2;
    public int todo3;
    public int todo4;
    /**
     * setBuffer never sets mode, so it stays 0 unless assigned directly.
     */
    public int mode;
    public int sfVersion;

    @Override
    public void setBuffer(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return;
        }

        BufferConverter bufferConverter = new BufferConverter(bytes);
        // The wire order differs from the field declarations: sfVersion comes first, and pitch
        // comes before roll.
        this.sfVersion = bufferConverter.getS32();
        this.pitch = bufferConverter.getS32();
        this.roll = bufferConverter.getS32();
        this.heading = bufferConverter.getS32();
        this.speed = bufferConverter.getS32();
        this.todo1 = bufferConverter.getS32();
        this.todo2 = bufferConverter.getS32();
        this.todo3 = bufferConverter.getS32();
        this.todo4 = bufferConverter.getS32();
    }

}
