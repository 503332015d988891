/*
 * Decodes a 24-byte table of three fixed 8-byte entries, numbered 0 to 2. Each entry holds two
 * 16-bit codes followed by four single-byte values. toString prints all eighteen fields in the
 * same order.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.BufferUtil;

public class NetworkCardInfo implements BufferDeserializable{
    public int mcc0;
    public int mnc0;
    public short rssi0;
    public short mode0;
    public short net_status0;
    public short reserved0;

    public int mcc1;
    public int mnc1;
    public short rssi1;
    public short mode1;
    public short net_status1;
    public short reserved1;

    public int mcc2;
    public int mnc2;
    public short rssi2;
    public short mode2;
    public short net_status2;
    public short reserved2;

    @Override
    public void setBuffer(byte[] buffer) {
        // The size is 3 × (2 + 2 + 1 + 1 + 1 + 1) = 24.
        BufferUtil.checkBufferSize(buffer, 24);
        BufferConverter bc = new BufferConverter(buffer);

        // Entries are read strictly in the order 0, 1, 2, so entry n starts at offset 8 × n. For
        // example, mcc2 is at offset 16.
        mcc0 = bc.getU16();
        mnc0 = bc.getU16();
        // Each byte is read as unsigned and stored in a short, which keeps the full range of 0 to
        // 255.
        rssi0 = (short) bc.getU8();
        mode0 = (short) bc.getU8();
        net_status0 = (short) bc.getU8();
        // The reserved byte must still be read, because reading it moves the cursor to the start
        // of the next entry.
        reserved0 = (short) bc.getU8();

        mcc1 = bc.getU16();
        mnc1 = bc.getU16();
        rssi1 = (short) bc.getU8();
        mode1 = (short) bc.getU8();
        net_status1 = (short) bc.getU8();
        reserved1 = (short) bc.getU8();

        mcc2 = bc.getU16();
        mnc2 = bc.getU16();
        rssi2 = (short) bc.getU8();
        mode2 = (short) bc.getU8();
        net_status2 = (short) bc.getU8();
        reserved2 = (short) bc.getU8();
    }

    @Override
    public String toString() {
        return "NetworkCardInfo{" +
                "mcc0=" + mcc0 +
                ", mnc0=" + mnc0 +
                ", rssi0=" + rssi0 +
                ", mode0=" + mode0 +
                ", net_status0=" + net_status0 +
                ", reserved0=" + reserved0 +
                ", mcc1=" + mcc1 +
                ", mnc1=" + mnc1 +
                ", rssi1=" + rssi1 +
                ", mode1=" + mode1 +
                ", net_status1=" + net_status1 +
                ", reserved1=" + reserved1 +
                ", mcc2=" + mcc2 +
                ", mnc2=" + mnc2 +
                ", rssi2=" + rssi2 +
                ", mode2=" + mode2 +
                ", net_status2=" + net_status2 +
                ", reserved2=" + reserved2 +
                '}';
    }
}
