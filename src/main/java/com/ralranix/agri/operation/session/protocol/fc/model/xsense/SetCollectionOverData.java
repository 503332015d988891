/*
 * Sends a single-byte obstacle flag, with the no-argument constructor delegating to a flag of 0.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public class SetCollectionOverData implements BufferSerializable {


    /*
     * Field
     */
    private int obstacleFlag;


    public SetCollectionOverData() {
        this(0);
    }

    /*
     * Constructor Function
     */
    public SetCollectionOverData(int obstacleFlag) {
        this.obstacleFlag = obstacleFlag;
    }

    /*
     * Override Method
     */
    @Override
    public byte[] getBuffer() {
        // The cast keeps only the low eight bits, so 1 is sent as 1 while 256 would be sent as 0.
        return new byte[]{(byte) obstacleFlag};
    }
}
