/*
 * Requests and decodes a status block: getBuffer returns a fixed 4-byte request that carries no
 * field values, and setBuffer parses a reply of at least 12 bytes into the public status fields.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class XSenseInfo implements BufferSerializable, BufferDeserializable {

    /*
     * Field
     */
    public int OaOpenStatus;
    public int Light_PWM;
    public int FanOpenStatus;
    public int SensitivityMode;
    public int ErrorCode;
    public long BootVersion;

    /*
     * Override Method
     */
    @Override
    public byte[] getBuffer() {
        return new byte[]{0x02, 0, 0, 0};
    }

    @Override
    public void setBuffer(byte[] src) {

        if (null == src) return;
        if (src.length < 12) return;

        final BufferConverter bc = new BufferConverter(src);
        bc.offset(1);
        OaOpenStatus = bc.getU8();
        Light_PWM = bc.getU8();
        FanOpenStatus = bc.getU8();
        SensitivityMode = bc.getU8();
        ErrorCode = bc.getU8();
        // Layout: byte 0 skipped, five single-byte fields at offsets 1 to 5, two bytes skipped,
        // then BootVersion as a 32-bit value at offset 8, ending at byte 12 to match the length
        // check.
        bc.offset(2);
        BootVersion = bc.getU32();

    }

}
