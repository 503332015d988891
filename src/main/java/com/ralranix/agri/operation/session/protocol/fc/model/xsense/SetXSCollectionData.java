/*
 * Builds a 4-byte request holding an object type and an object count, the same pair
 * SetCollectionData sends in a larger buffer. Setters return this for chaining and toString lists
 * both fields.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetXSCollectionData implements BufferSerializable {

    /*
     * Field
     */
    private int obj_type;
    private int obj_number;

    /*
     * Getter & Setter
     */
    public int getObj_type() {
        return obj_type;
    }

    public SetXSCollectionData setObj_type(final int obj_type) {
        this.obj_type = obj_type;
        return this;
    }

    public int getObj_number() {
        return obj_number;
    }

    public SetXSCollectionData setObj_number(final int obj_number) {
        this.obj_number = obj_number;
        return this;
    }


    @Override
    public byte[] getBuffer() {
        // Four bytes fit exactly: obj_type at offset 0 and obj_number at offset 2, each as a
        // 16-bit value.
        final BufferConverter bc = new BufferConverter(4);
        bc.putU16(obj_type);
        bc.putU16(obj_number);
        return bc.buffer();
    }

    @Override
    public String toString() {
        return "{" +
                "obj_type=" + obj_type +
                ", obj_number=" + obj_number +
                '}';
    }
}
