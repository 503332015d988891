/*
 * Parses status for three network slots, each an 8-byte record: 16-bit mcc, 16-bit mnc, then
 * unsigned rssi, mode and status bytes and one skipped byte. Fields ending in 0, 1 and 2 hold the
 * first, second and third record.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class XLink5in1NetworkStatusResult implements BufferDeserializable {


    public int mcc0;
    public int mnc0;
    public int rssi0;
    public int mode0;
    public int net_status0;

    public int mcc1;
    public int mnc1;
    public int rssi1;
    public int mode1;
    public int net_status1;

    public int mcc2;
    public int mnc2;
    public int rssi2;
    public int mode2;
    public int net_status2;

    @Override
    public void setBuffer(byte[] buffer) {
        if (null == buffer) {
            return;
        }
        // Fewer than 24 bytes (three records) leaves every field unchanged; the last record's
        // padding byte is never read.
        if (buffer.length < 24) {
            return;
        }
        BufferConverter converter = new BufferConverter(buffer);

        this.mcc0 = converter.getU16();
        this.mnc0 = converter.getU16();
        this.rssi0 = converter.getU8();
        this.mode0 = converter.getU8();
        this.net_status0 = converter.getU8();
        // Skipping one byte keeps the next record aligned on its 8-byte boundary.
        converter.offset(1);

        this.mcc1 = converter.getU16();
        this.mnc1 = converter.getU16();
        this.rssi1 = converter.getU8();
        this.mode1 = converter.getU8();
        this.net_status1 = converter.getU8();
        converter.offset(1);

        this.mcc2 = converter.getU16();
        this.mnc2 = converter.getU16();
        this.rssi2 = converter.getU8();
        this.mode2 = converter.getU8();
        this.net_status2 = converter.getU8();
    }
}
