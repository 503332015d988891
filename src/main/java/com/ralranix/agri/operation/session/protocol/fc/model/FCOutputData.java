/*
 * Sends the one-byte request 0x02 and decodes the reply into eleven signed 16-bit readings
 * covering rates, accelerations, angles, heading and vibration. setBuffer reads them in a fixed
 * order, so the field order below mirrors the wire layout.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class FCOutputData implements BufferSerializable, BufferDeserializable {
    /**
     * setBuffer never assigns Type. It keeps whatever a caller set, 0 by default, and toString
     * still prints it.
     */
    public int Type;
    public int RollRate;
    public int PitchRate;
    public int YawRate;
    public int AccelX;
    public int AccelY;
    public int AccelZ;
    public int RollAngle;
    public int PitchAngle;
    public int YawAngle;
    public int HeadingAngle;
    public int Vibration;

    @Override
    public void setBuffer(byte[] bytes) {
        if (bytes == null) {
            return;
        }

        // Byte 0 plus eleven two-byte values makes 23 bytes, the smallest reply that is parsed;
        // shorter or null input leaves every field unchanged.
        if (bytes.length < 23) return;

        BufferConverter conv = new BufferConverter(bytes);
        // Skips byte 0 so RollRate is read from offsets 1-2.
        conv.offset(1);
        this.RollRate = conv.getS16();
        this.PitchRate = conv.getS16();
        this.YawRate = conv.getS16();
        this.AccelX = conv.getS16();
        this.AccelY = conv.getS16();
        this.AccelZ = conv.getS16();
        this.RollAngle = conv.getS16();
        this.PitchAngle = conv.getS16();
        this.YawAngle = conv.getS16();
        this.HeadingAngle = conv.getS16();
        this.Vibration = conv.getS16();

    }

    @Override
    public String toString() {
        return "FCOutputData{" +
                "Type=" + Type +
                ", RollRate=" + RollRate +
                ", PitchRate=" + PitchRate +
                ", YawRate=" + YawRate +
                ", AccelX=" + AccelX +
                ", AccelY=" + AccelY +
                ", AccelZ=" + AccelZ +
                ", RollAngle=" + RollAngle +
                ", PitchAngle=" + PitchAngle +
                ", YawAngle=" + YawAngle +
                ", HeadingAngle=" + HeadingAngle +
                ", Vibration=" + Vibration +
                '}';
    }

    @Override
    public byte[] getBuffer() {
        return new byte[]{0x02};
    }
}
