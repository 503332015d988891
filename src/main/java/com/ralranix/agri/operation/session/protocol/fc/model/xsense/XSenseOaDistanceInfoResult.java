/*
 * Decodes eight 16-bit distance readings into a fixed array, with toString printing them for
 * logging.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class XSenseOaDistanceInfoResult implements BufferDeserializable {


    /*
     * Field
     */
    public int[] distances;


    /*
     * Construction Function
     */
    public XSenseOaDistanceInfoResult() {
        distances = new int[8];
    }

    /*
     * Override Method
     */
    @Override
    public void setBuffer(byte[] src) {
        if (null == src) return;
        // Eight 16-bit values need 16 bytes; shorter or null input returns early, and because the
        // array is reused, the previous readings stay in place.
        if (src.length < 16) return;
        final BufferConverter bc = new BufferConverter(src);
        for (int i = 0; i < 8; i++) {
            distances[i] = bc.getU16();
        }
    }

    @Override
    public String toString() {
        return "Result{" +
                "distances=" + Arrays.toString(distances) +
                '}';
    }

}
