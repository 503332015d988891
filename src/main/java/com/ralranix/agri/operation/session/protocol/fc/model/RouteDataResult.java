/*
 * Decodes a route-progress report of at least 40 bytes: a 16-byte task block, start and end GPS
 * times each padded to 8 bytes, start and end voltages, three one-byte point indexes and a status
 * byte. Shorter buffers leave all fields unchanged.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class RouteDataResult implements BufferDeserializable {
    public byte[] taskInfo = new byte[16];
    public GPSTime startTime = new GPSTime();
    public GPSTime endTime = new GPSTime();
    public int startVoltage;
    public int endVoltage;
    public int startPoint;
    public int endPoint;
    public int currentPoint;

    public int status;

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) return;
        if (buffer.length < 40) return;

        final BufferConverter converter = new BufferConverter(buffer);
        taskInfo = converter.getBytes(16);
        // A fresh GPSTime replaces the old one, so objects taken from earlier calls keep their old
        // values.
        startTime = new GPSTime();
        startTime.ITow = converter.getU32();
        startTime.Week = converter.getU16();
        // Each time entry is 4 + 2 bytes plus 2 bytes of padding, so the voltages start at byte
        // 32.
        converter.offset(2);
        endTime = new GPSTime();
        endTime.ITow = converter.getU32();
        endTime.Week = converter.getU16();
        converter.offset(2);
        startVoltage = converter.getU16();
        endVoltage = converter.getU16();
        startPoint = converter.getU8();
        endPoint = converter.getU8();
        currentPoint = converter.getU8();

        status = converter.getU8();
    }

    /**
     * A non-static inner class, so creating one outside this class needs an enclosing
     * RouteDataResult instance.
     */
    public class GPSTime {
        public long ITow;
        public int Week;
    }

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_NO_RUN = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_STOPPED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_FAILURE = 6;

}
