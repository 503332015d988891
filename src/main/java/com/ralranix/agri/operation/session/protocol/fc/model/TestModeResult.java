/*
 * Reads one unsigned 16-bit flag word, the same layout TestModeData writes. A null buffer, or one
 * under two bytes, leaves flags at its prior value.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class TestModeResult implements BufferDeserializable {
    public int flags;

    @Override
    public void setBuffer(byte[] buffer)  {
        if(buffer==null)return;
        if(buffer.length<2)return;
        BufferConverter converter = new BufferConverter(buffer);

        flags = converter.getU16();
    }
}
