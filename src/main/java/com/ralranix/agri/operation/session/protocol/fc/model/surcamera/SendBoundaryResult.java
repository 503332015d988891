/*
 * Parses the reply to a boundary message by reading total, start and end as three unsigned bytes,
 * in that order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SendBoundaryResult implements BufferDeserializable {
    public int total;
    public int start;
    public int end;

    @Override
    public void setBuffer(byte[] buffer) {
        // A null or empty reply returns early and leaves all three fields at their previous
        // values.
        if (buffer == null)
            return;
        if (buffer.length <= 0)
            return;
        BufferConverter bufferConverter = new BufferConverter(buffer);
        total = bufferConverter.getU8();
        start = bufferConverter.getU8();
        end = bufferConverter.getU8();
    }
}
