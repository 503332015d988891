/*
 * Decodes the reply to a write command into a command echo, result codes, a saved length and a
 * sync address.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.ByteUtil;

public class FCWriteResponse implements BufferDeserializable {

    public int cmd;
    public int result;
    public int fsResult;
    public int saveLenth;
    public long syncAddress;

    @Override
    public void setBuffer(byte[] bytes) {
        // Eight bytes is exactly what the reads below consume: four single bytes, then one 32-bit
        // address.
        ByteUtil.checkBufferSize(bytes, 8);
        BufferConverter conv = new BufferConverter(bytes);
        this.cmd = conv.getU8();
        this.result = conv.getU8();
        this.fsResult = conv.getU8();
        this.saveLenth = conv.getU8();
        // Held in long so an unsigned 32-bit address above the int range keeps its value.
        this.syncAddress = conv.getU32();
    }

    @Override
    public String toString() {
        return "FCResponse2{" +
                "cmd=" + cmd +
                ", result=" + result +
                ", fsResult=" + fsResult +
                ", saveLenth=" + saveLenth +
                ", syncAddress=" + syncAddress +
                '}';
    }
}
