/*
 * Chooses a packet parser from a received buffer's first byte: 0x5A gives a BootPack, 0x81 an
 * XLinkHSWritePack, and anything else gives null.
 */
package com.ralranix.agri.operation.session.protocol.rc;

import com.ralranix.agri.operation.session.core.IPack;
import com.ralranix.agri.operation.session.protocol.boot.BootPack;
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSWritePack;

public class RCPackAdapter {

    private static final int SYM_BOOT = 0x5A;
    private static final int SYM_WRITE = 0x81;

    public IPack processReceived(byte[] buffer) {
        // Masking with 0xFF makes 0x81 read as 129 rather than -127, so it can match SYM_WRITE.
        int sym = buffer[0] & 0xFF;
        switch (sym) {
            case SYM_BOOT:
                return BootPack.Companion.from(buffer);
            case SYM_WRITE:
                return XLinkHSWritePack.Companion.from(buffer);
        }
        return null;
    }
}
