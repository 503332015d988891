/*
 * Keeps the mode byte of a control-data reply and the remaining raw bytes, which it decodes later
 * into a SprayControlData subtype chosen by the caller.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayControlData;

public class SprayControlDataResult implements BufferDeserializable{
    
    public short SystemMode;

    private byte[] data;

    public SprayControlDataResult() {

    }

    public <T extends SprayControlData> T getControlData(Class<T> clazz) {
        try {
            // Creates the subtype through its no-arg constructor and feeds it the stored bytes, so
            // setBuffer must run first. On an instantiation or access failure, the stack trace is
            // printed and null is returned.
            T data = clazz.newInstance();
            data.setBuffer(this.data);
            return data;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setBuffer(byte[] data) {
        // data[0] is a signed byte, so 0xFF is stored as -1, and an empty array throws here.
        SystemMode = data[0];
        this.data = new byte[data.length - 1];
        System.arraycopy(data, 1, this.data, 0, data.length - 1);
    }
}
