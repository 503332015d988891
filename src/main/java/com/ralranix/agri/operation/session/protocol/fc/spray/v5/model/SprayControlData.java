/*
 * Base for the per-mode spray control payloads, each of which both encodes itself to bytes and
 * fills itself from bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public abstract class SprayControlData implements BufferSerializable, BufferDeserializable {

    /**
     * Rejects a null buffer or one shorter than size; longer buffers pass.
     */
    protected static void checkBuffer(byte[] buffer, int size) throws IllegalArgumentException {
        if (buffer == null) {
            throw new IllegalArgumentException("buffer is null");
        }

        if (buffer.length < size) {
            throw new IllegalArgumentException("buffer size is invalid");
        }
    }

}
