/*
 * Encodes the spray configuration payload from a pump flow or dose value, a spray width and a head
 * speed. All three can be changed through chained setters before getBuffer lays them out.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v2;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayConfigData implements BufferSerializable {

    private int pumpFlowOrDosePerUnit;
    private int sprayWidth;
    private int headSpeed;

    public SprayConfigData(int pumpFlowOrDosePerUnit, int sprayWidth, int headSpeed) {
        this.pumpFlowOrDosePerUnit = pumpFlowOrDosePerUnit;
        this.sprayWidth = sprayWidth;
        this.headSpeed = headSpeed;
    }

    public SprayConfigData setPumpFlowOrDosePerUnit(int pumpFlowOrDosePerUnit) {
        this.pumpFlowOrDosePerUnit = pumpFlowOrDosePerUnit;
        return this;
    }

    public SprayConfigData setSprayWidth(int sprayWidth) {
        this.sprayWidth = sprayWidth;
        return this;
    }

    public SprayConfigData setHeadSpeed(int headSpeed) {
        this.headSpeed = headSpeed;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // Eight bytes are allocated but only six are written: flow or dose as unsigned 16 bits,
        // head speed in one byte, a skipped padding byte, then width as unsigned 16 bits. The last
        // two bytes are not set here.
        BufferConverter converter = new BufferConverter(4 + 4 * 1);
        converter.putU16(pumpFlowOrDosePerUnit);
        // Head speed is written before width even though the constructor takes width first, so the
        // argument order does not match the wire order.
        converter.putU8(headSpeed);
        converter.offset(1);
        converter.putU16(sprayWidth);
        return converter.buffer();
    }
}
