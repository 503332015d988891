/*
 * Carries one chunk of an update transfer. getBuffer writes packNum and size as signed 16-bit
 * values, then the whole data array, giving 4 + data.length bytes (804 with the default 800-byte
 * array). setBuffer reads only packNum, from the first two bytes.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class UpdatePackage implements BufferSerializable, BufferDeserializable {

    public int packNum = 1;
    public int size = 0;
    public byte[] data = new byte[PACK_SIZE];

    public static final int PACK_SIZE = 800;//单次刷机数据大小



    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(4 + data.length);
        converter.putS16(packNum);
        converter.putS16(size);
        // The whole array is written even when size is smaller; size is sent alongside it and is
        // not used to trim it.
        converter.putBytes(data);

        return converter.buffer();
    }

    @Override
    public void setBuffer(byte[] bytes) {
        BufferConverter converter = new BufferConverter(bytes);
        packNum = converter.getS16();

    }

    @Override
    public String toString() {
        return "UpdatePackage{" +
                "packNum=" + packNum +
                ", size=" + size +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
