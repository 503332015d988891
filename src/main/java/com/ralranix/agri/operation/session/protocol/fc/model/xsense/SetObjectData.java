/*
 * Builds a request naming an object by type and index together with its point count, packed as
 * three 16-bit values and filled through chained setters.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetObjectData implements BufferSerializable {


    /*
     * Field
     */
    private int objType;
    private int objIndex;
    private int pointNumber;


    /*
     * Getter & Setter
     */
    public int getObjType() {
        return objType;
    }

    public SetObjectData setObjType(int objType) {
        this.objType = objType;
        return this;
    }

    public int getObjIndex() {
        return objIndex;
    }

    public SetObjectData setObjIndex(int objIndex) {
        this.objIndex = objIndex;
        return this;
    }

    public int getPointNumber() {
        return pointNumber;
    }

    public SetObjectData setPointNumber(int pointNumber) {
        this.pointNumber = pointNumber;
        return this;
    }


    /*
     * Override Method
     */
    @Override
    public byte[] getBuffer() {
        // Only six bytes are written, in the order type, index, point count, into a 40-byte
        // buffer; the remaining bytes are left as the converter created them.
        final BufferConverter bc = new BufferConverter(40);
        bc.putU16(objType);
        bc.putU16(objIndex);
        bc.putU16(pointNumber);
        return bc.buffer();
    }
}
