/*
 * Calendar time to the minute, encoded as an 8-byte frame: U16 year, then month, day, hour and
 * minute as U8, with two trailing bytes unused; getTimestamp turns the fields into epoch
 * milliseconds.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Time {

    // U16
    public int Year;

    // U8
    public int Month;

    // U8
    public int Day;

    // U8
    public int Hour;

    // U8
    public int Minute;

    public Time() {
    }

    public Time(int year, int month, int day, int hour, int minute) {
        Year = year;
        Month = month;
        Day = day;
        Hour = hour;
        Minute = minute;
    }

    @Override
    public String toString() {
        // Numbers print without zero padding, so minute 5 shows as 5, not 05.
        return "{" + "" +
                "" + Year +
                "/" + Month +
                "/" + Day +
                " " + Hour +
                ":" + Minute +
                '}';
    }

    public long getTimestamp() {
        // Month is 1-based, Calendar months are 0-based
        Calendar calendar = new GregorianCalendar(Year, Month - 1, Day, Hour, Minute);
        return calendar.getTimeInMillis();
    }

    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(8);
        converter.putU16(Year);
        converter.putU8(Month);
        converter.putU8(Day);
        converter.putU8(Hour);
        converter.putU8(Minute);
        return converter.buffer();
    }

    /**
     * Unlike the spray payloads there is no length check, and only the first 6 bytes are read.
     */
    public void setBuffer(byte[] buffer) {
        BufferConverter converter = new BufferConverter(buffer);
        Year = converter.getU16();
        Month = converter.getU8();
        Day = converter.getU8();
        Hour = converter.getU8();
        Minute = converter.getU8();
    }

    /**
     * Matches the 8 bytes that getBuffer allocates, not the 6 bytes the fields occupy.
     */
    public static int sizeof() {
        return 8;
    }
}
