/*
 * Encodes switch states as a bit mask sent as a single byte, with bit 0 for rc and bit 1 for
 * sonar.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public class SetSwitchesData implements BufferSerializable {
    private boolean rc;
    private boolean sonar;
    private int flags;

    public SetSwitchesData(int flags) {
        this.flags = flags;
    }

    public SetSwitchesData(boolean rc, boolean sonar) {
        // bit 0: rc, bit 1: sonar
        this.flags = (rc ? 1 : 0) |
                (sonar ? 2 : 0);
    }

    public SetSwitchesData setRc(boolean rc) {
        this.rc = rc;
        // Sets or clears only bit 0 and keeps the other bits; e.g. flags 3 followed by
        // setRc(false) gives 3 & ~1 = 2.
        this.flags = rc ? (flags | 1) : (flags & ~1);
        return this;
    }

    public SetSwitchesData setSonar(boolean sonar) {
        this.sonar = sonar;
        // Same pattern on bit 1: flags 1 with setSonar(true) gives 1 | 2 = 3.
        this.flags = sonar ? (flags | 2) : (flags & ~2);
        return this;
    }

    public SetSwitchesData setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // Only the low 8 bits of flags survive the byte cast, so a mask such as 0x103 is sent as
        // 0x03.
        return new byte[] {(byte)flags};
    }
}
