/*
 * Decodes a 4-byte reply into deleteNumber and memory_capacity, each an unsigned 16-bit value read
 * in that order. toString formats both for logging.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class DeleteDirResult implements BufferDeserializable {
    public int deleteNumber;
    public int memory_capacity;

    @Override
    public void setBuffer(byte[] bytes) {
        // Null or empty input returns early, so both values keep whatever they held before.
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.deleteNumber = bufferConverter.getU16();
        this.memory_capacity = bufferConverter.getU16();
    }

    @Override
    public String toString() {
        return "DeleteDirResult{" +
                "deleteNumber=" + deleteNumber +
                ", memory_capacity=" + memory_capacity +
                '}';
    }
}
