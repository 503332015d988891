/*
 * Parses a status reply into public fields: four single-byte values followed by one unsigned
 * 16-bit distance.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SlamDataResult implements BufferDeserializable {
     public int OAVersion;
     public int ObstacleFlag;
     public int DeviceStatus;
     public int Temperature;
     public int ObstacleDistance;

    @Override
    public void setBuffer(byte[] buffer) {
        // A null buffer, or one shorter than 8 bytes, returns without touching the fields, so they
        // keep their earlier values, or 0 on a new object.
        if(buffer==null)return;
        if(buffer.length<8)return;
        BufferConverter converter = new BufferConverter(buffer);

        OAVersion = converter.getU8();
        ObstacleFlag = converter.getU8();
        DeviceStatus = converter.getU8();
        Temperature = converter.getU8();
        ObstacleDistance = converter.getU16();
    }
}
