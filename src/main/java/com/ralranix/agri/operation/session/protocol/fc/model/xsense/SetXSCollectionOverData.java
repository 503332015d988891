/*
 * Sends a single-byte obstacle flag; the no-argument constructor leaves it at the Java default of
 * 0.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public class SetXSCollectionOverData implements BufferSerializable {

    /*
     * Field
     */
    private int obstacleFlag;

    public SetXSCollectionOverData() {
    }

    /*
     * Constructor Function
     */
    public SetXSCollectionOverData(final int obstacleFlag) {
        this.obstacleFlag = obstacleFlag;
    }

    /*
     * Override Method
     */
    @Override
    public byte[] getBuffer() {
        // Only the low eight bits of the flag survive the cast.
        return new byte[]{(byte) obstacleFlag};
    }
}
