/*
 * Reads one XRTK frame from a byte queue, one take call per byte. It checks the 0x5B start byte,
 * then reads the checksum, the little-endian length, four version bytes, one ignored byte, the
 * command id and the payload. It verifies the checksum and rebuilds the frame as an XRTKPack.
 * Format errors are thrown as RuntimeException.
 */
package com.ralranix.agri.operation.session.protocol.xrtk;

import com.ralranix.agri.operation.session.core.IPack;
import com.ralranix.agri.operation.session.core.IPackResolver;
import com.ralranix.agri.operation.session.util.BitConvert;

/**
 * xrtk protocol adapter - 2.0
 *
 */
public class XRTKProtocolAdapter implements IPackResolver {

    private static final int SYM_V2 = 0x5B;

    @Override
    public IPack resolver(ReceivedBufferQueue buffer) throws InterruptedException {

        // start symbol 0x5B
        int sign = (buffer.take() & 0xFF);
        // A wrong start byte throws after only that one byte has been consumed.
        if (sign != SYM_V2) {
            throw new RuntimeException("INVALID START TYPE");
        }

        return onProtocolV2(buffer);
    }

    private XRTKPack onProtocolV2(ReceivedBufferQueue buffer) throws InterruptedException {

        byte[] version_buffer = new byte[4];

        // crc
        int crc8 = buffer.take() & 0xFF;

        // length
        int length_data = (buffer.take() & 0xFF) | ((buffer.take() & 0xFF) << 8);
        if (length_data < 0) {
            throw new RuntimeException("INVALID LENGTH");
        }

        version_buffer[0] = buffer.take();
        version_buffer[1] = buffer.take();
        version_buffer[2] = buffer.take();
        version_buffer[3] = buffer.take();

        // private
        buffer.take();

        // command
        int command_id = buffer.take() & 0xFF;

        byte[] data = new byte[length_data];

        // payload
        for (int index = 0; index < length_data; index++) {
            data[index] = buffer.take();
        }

        crc8 &= 0xFF;

        // Because + binds tighter than &, this is (payload sum + command id) & 0xFF, which matches
        // the value XRTKPack.checksumPayload writes.
        byte sum = (byte) (XRTKPack.checksum(data, 0, length_data) + command_id & 0xFF);
        if (crc8 != (sum & 0xFF)) {
            throw new RuntimeException("invalid checksum");
        }

        long version = BitConvert.toU32(version_buffer, 0);

        return XRTKPack.create(command_id, version, data);
    }
}
