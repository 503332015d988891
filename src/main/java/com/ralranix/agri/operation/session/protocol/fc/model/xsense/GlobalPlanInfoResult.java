/*
 * Decodes a short plan summary reply of eight bytes: a 32-bit timestamp followed by two 16-bit
 * values for the path number and page count. Unlike most readers in this package it has no null or
 * length guard, so the payload goes straight to the converter.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class GlobalPlanInfoResult implements BufferDeserializable {


    /*
     * Field
     */
    public long path_timestamp;
    public int path_number;
    public int path_page_count;

    /*
     * Override Method
     */
    @Override
    public void setBuffer(byte[] payload) {

        final BufferConverter bc = new BufferConverter(payload);
        path_timestamp = bc.getU32();
        path_number = bc.getU16();
        path_page_count = bc.getU16();

    }

    @Override
    public String toString() {
        return "{" +
                "path_timestamp=" + path_timestamp +
                ", path_number=" + path_number +
                ", path_page_count=" + path_page_count +
                '}';
    }


}
