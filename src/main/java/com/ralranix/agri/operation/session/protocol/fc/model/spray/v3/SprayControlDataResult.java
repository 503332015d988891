/*
 * Splits a control reply into a one-byte system mode and a raw body. The body is kept until
 * getControlData decodes it into a requested SprayControlData type. setBuffer must run first, or
 * the body passed on is null.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.fc.spray.v3.model.SprayControlData;

public class SprayControlDataResult implements BufferDeserializable {

    public short SystemMode;
    private byte[] data;

    public <T extends SprayControlData> T getControlData(Class<T> tClass) {
        try {
            // newInstance needs an accessible no-argument constructor, and if creation fails the
            // exception is printed and null is returned. Each call builds a new object from the
            // same stored body, so one reply can be read as different types.
            T controlData = tClass.newInstance();
            controlData.setBuffer(data);
            return controlData;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // The first byte is sign-extended into the short, so 0xFF becomes -1. An empty buffer
        // throws ArrayIndexOutOfBoundsException here.
        SystemMode = buffer[0];
        data = new byte[buffer.length - 1];
        System.arraycopy(buffer, 1, data, 0, buffer.length - 1);
    }
}
