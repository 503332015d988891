/*
 * Holds radio pairing parameters (a 12-byte device id, two 4-byte addresses and a channel) and
 * converts them to and from one fixed 24-byte payload. getBuffer and setBuffer walk the fields in
 * the same order, so a buffer from getBuffer reads back through setBuffer when the arrays have the
 * expected lengths.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.HexString;

public class RFPairingData implements BufferSerializable, BufferDeserializable {

    // 设备id
    public byte[] deviceId;
    // 地面端地址byte[].length == 4
    public byte[] gndAddress;
    // 空中端地址
    public byte[] airAddress;
    // 配对频率
    public int channel;

    public RFPairingData() {
    }

    public RFPairingData(byte[] deviceId, byte[] gndAddress, byte[] airAddress, int channel) {
        this.deviceId = deviceId;
        this.gndAddress = gndAddress;
        this.airAddress = airAddress;
        this.channel = channel;
    }

    @Override
    public byte[] getBuffer() {
        // Writes air address before ground address, which is not the constructor's argument order.
        // putBytes writes each array at its own length, so deviceId must be 12 bytes and each
        // address 4 to keep this layout.
        BufferConverter converter = new BufferConverter(12 + 8 + 4);
        converter.putBytes(deviceId);
        converter.putBytes(airAddress);
        converter.putBytes(gndAddress);
        // The channel goes out as a single unsigned byte, after the 20 bytes of ids and addresses.
        converter.putU8(channel);
        return converter.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        // A null buffer or any length other than exactly 24 leaves all fields as they were, with
        // no error.
        if (buffer.length != (12 + 8 + 4)) {
            return;
        }
        BufferConverter converter = new BufferConverter(buffer);
        deviceId = converter.getBytes(12);
        airAddress = converter.getBytes(4);
        gndAddress = converter.getBytes(4);
        channel = converter.getU8();
    }

    @Override
    public String toString() {
        return
                "Result{" +
                        "deviceId=" + HexString.valueOf(deviceId) +
                        ", gndAddress=" + HexString.valueOf(gndAddress) +
                        ", airAddress=" + HexString.valueOf(airAddress) +
                        ", channel=" + channel +
                        "}";
    }
}
