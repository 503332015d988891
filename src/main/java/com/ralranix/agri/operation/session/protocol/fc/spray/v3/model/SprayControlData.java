/*
 * Abstract base for the spray-mode payloads, which must both write and parse a byte buffer.
 * checkBuffer rejects null or short input, and SprayMode1 to SprayMode6 call it first in
 * setBuffer, so no field changes before it throws.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v3.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;

/**
 * 喷洒模式数据
 */
public abstract class SprayControlData implements BufferSerializable,BufferDeserializable {
    protected static void checkBuffer(byte[] buffer, int minLength) throws IllegalArgumentException {
        if (buffer == null) throw new IllegalArgumentException("buffer is null");
        if (buffer.length < minLength) throw new IllegalArgumentException("buffer size is invalid");
    }
}
