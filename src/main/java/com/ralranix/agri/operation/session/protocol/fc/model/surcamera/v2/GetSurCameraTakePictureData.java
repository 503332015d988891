/*
 * Packs one photo number, set through a chainable setter, into a two-byte request payload. It has
 * the same width as the photo_num that SurCameraTakePictureResult reads back.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class GetSurCameraTakePictureData implements BufferSerializable {

    private int takephoto_num;

    public int getTakephoto_num() {
        return takephoto_num;
    }

    public GetSurCameraTakePictureData setTakephoto_num(int takephoto_num) {
        this.takephoto_num = takephoto_num;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter bc = new BufferConverter(2);
        // The value is written as one 16-bit field, so it should fit 0 to 65535.
        bc.putU16(takephoto_num);
        return bc.buffer();
    }
}
