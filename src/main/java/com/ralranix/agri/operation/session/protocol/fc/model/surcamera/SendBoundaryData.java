/*
 * Builds one outgoing boundary message as a fixed 43-byte payload. The payload holds three
 * single-byte counters (total, start, end) and then ten signed 32-bit point values.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SendBoundaryData implements BufferSerializable {
    public static final int POINT_SIZE = 5;
    /**
     * Number of point values written on every call, independent of the actual contents of points.
     */
    public static final int LEN = 10;

    public int total;
    public int start;
    public int end;
    /**
     * Must hold at least LEN entries, because getBuffer indexes up to LEN - 1 and a shorter array
     * would throw.
     */
    public int[] points;

    public SendBoundaryData() {
        this.points = new int[LEN];
    }

    @Override
    public byte[] getBuffer() {
        // 3 header bytes followed by LEN signed 32-bit points
        BufferConverter buffer = new BufferConverter(3 + LEN * 4);
        // The header order total, start, end is the wire order, and the buffer size of 3 + 10 * 4
        // = 43 assumes one byte each.
        buffer.putU8(total);
        buffer.putU8(start);
        buffer.putU8(end);
        for (int i = 0; i < LEN; ++i) {
            buffer.putS32(points[i]);
        }
        return buffer.buffer();
    }

    @Override
    public String toString() {
        return "SendBoundaryData{" +
                "total=" + total +
                ", start=" + start +
                ", end=" + end +
                ", points=" + Arrays.toString(points) +
                '}';
    }
}
