/*
 * Writes three one-byte pairing values. The setters return the same object, so they can be chained
 * before getBuffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class PairingData implements BufferSerializable {
    private int remoteAddress;
    private int localAddress;
    private int channel;

    /**
     * The constructor takes the local address first, but getBuffer writes the remote address
     * first, then local, then channel. Swapping the arguments here swaps the two addresses on the
     * wire without any error.
     */
    public PairingData(int localAddress, int remoteAddress, int channel) {
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
        this.channel = channel;
    }

    public PairingData setLocalAddress(int localAddress) {
        this.localAddress = localAddress;
        return this;
    }

    public PairingData setRemoteAddress(int remoteAddress) {
        this.remoteAddress = remoteAddress;
        return this;
    }

    public PairingData setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(1 + 1 + 1 + 1);
        converter.putU8(remoteAddress);
        converter.putU8(localAddress);
        converter.putU8(channel);

        return converter.buffer();
    }
}
