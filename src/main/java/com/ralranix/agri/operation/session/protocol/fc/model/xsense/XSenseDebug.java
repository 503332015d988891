/*
 * Carries the OASwitch, light, fan and sensitivity values in both directions: getBuffer sends them
 * as single bytes after a fixed leading byte, and setBuffer reads the same four values back from a
 * reply whose first byte it skips. Fields are public and also have chained setters, so either
 * access path changes the same values.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class XSenseDebug implements BufferSerializable, BufferDeserializable {


    /*
     * Field
     */
    public int OASwitch;
    public int LightSwitch;
    public int FanSwitch;
    public int SensitivityMode;

    /*
     * Getter & Setter
     */
    public int getOASwitch() {
        return OASwitch;
    }

    public XSenseDebug setOASwitch(final int OASwitch) {
        this.OASwitch = OASwitch;
        return this;
    }

    public int getLightSwitch() {
        return LightSwitch;
    }

    public XSenseDebug setLightSwitch(final int lightSwitch) {
        LightSwitch = lightSwitch;
        return this;
    }

    public int getFanSwitch() {
        return FanSwitch;
    }

    public XSenseDebug setFanSwitch(final int fanSwitch) {
        FanSwitch = fanSwitch;
        return this;
    }

    public int getSensitivityMode() {
        return SensitivityMode;
    }

    public XSenseDebug setSensitivityMode(int sensitivityMode) {
        SensitivityMode = sensitivityMode;
        return this;
    }

    /*
     * Override Method
     */
    @Override
    public byte[] getBuffer() {
        final BufferConverter bc = new BufferConverter(8);
        // A constant 1 occupies byte 0, putting the four settings at offsets 1 to 4; five of the
        // eight allocated bytes are written.
        bc.putU8(1);
        bc.putU8(OASwitch);
        bc.putU8(LightSwitch);
        bc.putU8(FanSwitch);
        bc.putU8(SensitivityMode);
        return bc.buffer();
    }

    @Override
    public void setBuffer(byte[] src) {

        if (null == src) return;
        if (src.length < 8) return;

        final BufferConverter bc = new BufferConverter(src);
        // Byte 0 is skipped to match the write layout; a null reply or one shorter than 8 bytes
        // has already returned, leaving all four fields unchanged.
        bc.offset(1);
        OASwitch = bc.getU8();
        LightSwitch = bc.getU8();
        FanSwitch = bc.getU8();
        SensitivityMode = bc.getU8();

    }
}
