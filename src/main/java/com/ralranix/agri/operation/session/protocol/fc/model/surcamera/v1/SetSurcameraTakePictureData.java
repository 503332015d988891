/*
 * Encodes a single take-picture flag, set through a chainable setter, as a two-byte payload for a
 * capture command.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v1;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSurcameraTakePictureData implements BufferSerializable {

    private boolean takePicture;

    public boolean isTakePicture() {
        return takePicture;
    }

    public SetSurcameraTakePictureData setTakePicture(boolean takePicture) {
        this.takePicture = takePicture;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter bc = new BufferConverter(2);
        // Unlike the power payloads, false is encoded here as 0 and true as 1.
        bc.putU16(takePicture ? 1 : 0);
        return bc.buffer();
    }

}
