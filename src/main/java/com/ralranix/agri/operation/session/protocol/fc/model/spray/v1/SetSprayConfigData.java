/*
 * Builds the 8-byte spray configuration payload from dosage, spray width and head speed. The
 * setters return this so that calls can be chained before getBuffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v1;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayConfigData implements BufferSerializable {

    private int dosage;
    private int sprayWidth;
    private int headSpeed;

    public SetSprayConfigData(int dosage, int sprayWidth, int headSpeed) {
        this.dosage = dosage;
        this.sprayWidth = sprayWidth;
        this.headSpeed = headSpeed;
    }

    public SetSprayConfigData setDosage(int dosage) {
        this.dosage = dosage;
        return this;
    }

    public SetSprayConfigData setSprayWidth(int sprayWidth) {
        this.sprayWidth = sprayWidth;
        return this;
    }

    /**
     * 设置电机转数
     * @param headSpeed   转数
     * @return    config data
     */
    public SetSprayConfigData setHeadSpeed(int headSpeed) {
        this.headSpeed = headSpeed;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // The byte order is dosage (2 bytes), head speed (1 byte), one skipped byte, then spray
        // width (2 bytes). This differs from the constructor's argument order, and the last 2 of
        // the 8 bytes are not written.
        BufferConverter converter = new BufferConverter(8);
        converter.putU16(dosage);
        converter.putU8(headSpeed);
        converter.offset(1);
        converter.putU16(sprayWidth);
        return converter.buffer();
    }
}
