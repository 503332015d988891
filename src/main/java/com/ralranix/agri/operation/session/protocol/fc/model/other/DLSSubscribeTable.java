/*
 * Holds a slot time, a length word and a byte table, and converts both ways with one layout: two
 * unsigned 16-bit values followed by the table bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.HexString;

public class DLSSubscribeTable implements BufferDeserializable,BufferSerializable {
    public int SlotTime;
    public int Length;
    public byte[] Table;

    @Override
    public void setBuffer(byte[] buffer) {
        // A buffer under 4 bytes is ignored, and a null buffer throws on the length read.
        if(buffer.length < 4)return;

        BufferConverter converter = new BufferConverter(buffer);
        SlotTime = converter.getU16();
        Length = converter.getU16();

        // The table takes every byte after the header, whatever the Length field says: a 10-byte
        // buffer gives a 6-byte Table.
        Table = converter.getBytes(buffer.length-4);
    }

    @Override
    public String toString() {
        return "DLSSubscribeTable{" +
                "SlotTime=" + SlotTime +
                ", Length=" + Length +
                ", Table=" + HexString.valueOf(Table) +
                '}';
    }

    @Override
    public byte[] getBuffer() {
        // The size follows the table actually held, not the Length field, which is written
        // unchanged.
        int size = 4;
        if(Table!=null){
            size+=Table.length;
        }
        BufferConverter converter = new BufferConverter(size);

        converter.putU16(SlotTime);
        converter.putU16(Length);

        converter.putBytes(Table);

        return converter.buffer();
    }
}
