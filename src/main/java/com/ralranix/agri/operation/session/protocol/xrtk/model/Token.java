/*
 * Parses a reply of at least five bytes: the first byte becomes result, and the next four become
 * token, written as hex digits with no separator.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.BufferUtil;
import com.ralranix.agri.operation.session.util.HexString;

public class Token implements BufferDeserializable {

    public byte result;
    public String token;

    @Override
    public void setBuffer(byte[] bytes) {
        // Bytes past the fifth are allowed and are ignored.
        BufferUtil.checkBufferSizeAtLeast(bytes, 5);
        BufferConverter converter = new BufferConverter(bytes);
        result = (byte) converter.getS8();
        token = HexString.valueOf(converter.getBytes(4), "");
    }

    @Override
    public String toString() {
        return "Token{" +
                "result=" + result +
                ", token='" + token + '\'' +
                '}';
    }
}
