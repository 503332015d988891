/*
 * Picks a packet parser from the first byte of a received buffer: 0x80 builds a message pack, 0x81
 * a write pack and 0x82 a read pack, each from the whole buffer. Any other first byte is logged as
 * a warning and null is returned.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs;

import android.util.Log;

import com.ralranix.agri.operation.session.core.IPack;
import com.ralranix.agri.operation.session.util.HexString;

/**
 * xlink hs protocol version 2
 *
 */
public class XLinkHSPackAdapterV2 {

    private static final int SYM_MESSAGE = 0x80;

    private static final int SYM_WRITE = 0x81;

    private static final int SYM_READ = 0x82;

    public IPack processReceived(byte[] buffer) {

        IPack result = null;

        // Masking yields 0–255 so the byte can match the hex constants. An empty buffer throws at
        // this index.
        int sym = buffer[0] & 0xFF;

        switch (sym) {
            case SYM_MESSAGE:
                result = XLinkHSMessagePack.Companion.from(buffer);
                break;

            case SYM_READ:

                result = XLinkHSReadPack.Companion.from(buffer);
                break;

            case SYM_WRITE:

                result = XLinkHSWritePack.Companion.from(buffer);
                break;

            default:

                Log.w("XLinkHSPackAdapterV2", "INVALID START TYPE " + HexString.valueOf(sym));
                break;
        }

        return result;
    }
}
