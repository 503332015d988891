/*
 * Serves as the shared base for spread mode control payloads, which must both encode and decode
 * themselves. It gives subclasses a length check to run before they read a buffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public abstract class SpreadControlData implements BufferSerializable, BufferDeserializable {

    /**
     * Throws IllegalArgumentException when the buffer is null or shorter than length. A longer
     * buffer passes, and its extra bytes are left for the caller to ignore or read.
     */
    protected static void checkBuffer(byte[] buffer, int length) throws IllegalArgumentException {
        if (buffer == null) {
            throw new IllegalArgumentException("buffer is null");
        }
        if (buffer.length < length) {
            throw new IllegalArgumentException("buffer size is invalid");
        }
    }
}
