/*
 * Wraps one integer, set through a chainable setter, into the two-byte request payload of a camera
 * status query.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class GetSurCameraStatusData implements BufferSerializable {

    private int wp_current_status;

    public int getWp_current_status() {
        return wp_current_status;
    }

    public GetSurCameraStatusData setWp_current_status(int wp_current_status) {
        this.wp_current_status = wp_current_status;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter bc = new BufferConverter(2);
        // The value goes out as a single 16-bit field, so it should stay within 0 to 65535.
        bc.putU16(wp_current_status);
        return bc.buffer();
    }

}
