/*
 * Decodes a two-byte take-picture reply into the public photo_num field and formats it for
 * logging.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SurCameraTakePictureResult implements BufferDeserializable {
    public int photo_num;

    @Override
    public void setBuffer(byte[] b) {
        // Null or empty replies return early, so photo_num keeps its earlier value, which is 0 on
        // a fresh instance.
        if (b == null) {
            return;
        }
        if (b.length <= 0) {
            return;
        }
        BufferConverter bc = new BufferConverter(b);
        photo_num = bc.getU16();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Result{");
        sb.append("photo_num=").append(photo_num);
        sb.append('}');
        return sb.toString();
    }
}
