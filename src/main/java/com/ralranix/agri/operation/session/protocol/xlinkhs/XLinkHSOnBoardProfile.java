/*
 * Wraps a 12-byte radio configuration block and exposes its fields by fixed offset: network id at
 * byte 0, channel at byte 1, option flag at byte 3, local address at bytes 4–7 and mesh id at
 * bytes 8–11. Getters read straight from the backing array, and setters write into it and mark the
 * profile dirty. toBytes hands the backing array out and updateFrom swaps one in, both by
 * reference, so the profile and its caller share a single array.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs;

import com.ralranix.agri.operation.session.util.BitConvert;
import com.ralranix.agri.operation.session.util.HexString;

public class XLinkHSOnBoardProfile implements Cloneable {

    /**
     * fixed length
     */
    public static final int CONFIG_LENGTH = 12;

    private static final int INDEX_NETWORK_ID = 0;
    private static final int INDEX_CHANNEL = 1;
    private static final int INDEX_OPTION_FLAG = 3;

    private static final int INDEX_LOCAL_ADDRESS = 4;
    private static final int INDEX_REMOTE_ADDRESS = 8;

    private static final int INDEX_MODULE_ID = 86 * 4;

    /**
     * indicate the buffer has been modified
     */
    private boolean dirty = false;

    private byte[] rawBuffer;

    public XLinkHSOnBoardProfile() {
        // A new profile starts as 12 zero bytes.
        this.rawBuffer = new byte[CONFIG_LENGTH];
    }

    public XLinkHSOnBoardProfile(byte[] buffer) {
        this.rawBuffer = buffer;
    }

    @Override
    public String toString() {
        return "{" +
            "dirty=" + dirty +
            ", channel=" + getChannel()+
            ", networkId=" + getNetworkId() +
            ", local="+ HexString.valueOf(getLocalAddress())+
            ", remote="+ HexString.valueOf(getMeshId())+
            '}';
    }

    public int getChannel() {
        return BitConvert.toU8(rawBuffer, INDEX_CHANNEL);
    }

    public void setChannel(int channel) {
        // The channel setter guards against a null or one-byte buffer; in that case nothing
        // changes and the profile is not marked dirty. The network-id and option-flag setters need
        // a non-null buffer of at least 1 and 4 bytes respectively.
        if (rawBuffer == null || rawBuffer.length <= INDEX_CHANNEL) {
            return;
        }

        // Only the low byte is kept, so setChannel(300) stores 44, and getChannel then returns 44.
        rawBuffer[INDEX_CHANNEL] = (byte) (channel & 0xFF);
        dirty = true;
    }

    public byte[] getLocalAddress() {
        return BitConvert.getBytes(rawBuffer, INDEX_LOCAL_ADDRESS, 4);
    }

    /**
     * Copies exactly four bytes from the start of the argument into offsets 4–7. A shorter
     * argument makes System.arraycopy throw before dirty is set.
     */
    public void setLocalAddress(byte[] localAddressBuffer) {
        // length eq 4
        System.arraycopy(localAddressBuffer, 0, rawBuffer, INDEX_LOCAL_ADDRESS, 4);
        dirty = true;
    }

    public byte[] getMeshId() {
        return BitConvert.getBytes(rawBuffer, INDEX_REMOTE_ADDRESS, 4);
    }

    public void setMeshId(byte[] meshIdBuffer) {
        // length eq 4
        System.arraycopy(meshIdBuffer, 0, rawBuffer, INDEX_REMOTE_ADDRESS, 4);
        dirty = true;
    }

    public int getNetworkId() {
        return BitConvert.toU8(rawBuffer, INDEX_NETWORK_ID);
    }

    public void setNetworkId(int networkId) {
        rawBuffer[INDEX_NETWORK_ID] = (byte) (networkId & 0xFF);
        dirty = true;
    }

    public int getOptionFlag() {
        return BitConvert.toU8(rawBuffer, INDEX_OPTION_FLAG);
    }

    public void setOptionFlag(int optionFlag) {
        rawBuffer[INDEX_OPTION_FLAG] = (byte) (optionFlag & 0xFF);
        dirty = true;
    }

    /**
     * Once any setter has run, this stays true; nothing in this class resets it, and updateFrom
     * does not either.
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Returns the backing array itself, so writes made through it do not set the dirty flag.
     */
    public byte[] toBytes() {
        return rawBuffer;
    }

    public void updateFrom(byte[] rawBuffer) {
        this.rawBuffer = rawBuffer;
    }
}
