/*
 * Builds a request carrying an object type and an object count as two 16-bit values, set through
 * chained setters.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetCollectionData implements BufferSerializable {


    /*
     * Field
     */
    private int objType;
    private int objNumber;

    /*
     * Getter & Setter
     */
    public int getObjType() {
        return objType;
    }

    public SetCollectionData setObjType(int objType) {
        this.objType = objType;
        return this;
    }

    public int getObjNumber() {
        return objNumber;
    }

    public SetCollectionData setObjNumber(int objNumber) {
        this.objNumber = objNumber;
        return this;
    }

    /*
     * Override Method
     */
    @Override
    public byte[] getBuffer() {
        // The buffer is allocated at 36 bytes but only the first four are written, type then
        // count; SetXSCollectionData sends the same pair in a 4-byte buffer.
        final BufferConverter bc = new BufferConverter(36);
        bc.putU16(objType);
        bc.putU16(objNumber);
        return bc.buffer();
    }
}
