/*
 * Date and minute-level time value, packed as an unsigned 16-bit year followed by month, day, hour
 * and minute as unsigned bytes. It has its own getBuffer and setBuffer pair and reports an 8-byte
 * size, although its fields take only 6.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v3.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

public class Time {
    public int Year;
    public int Month;
    public int Day;
    public int Hour;
    public int Minute;

    /**
     * Leaves all fields at 0 until setBuffer or direct assignment fills them.
     */
    public Time() {

    }

    public Time(int year, int month, int day, int hour, int minute) {
        Year = year;
        Month = month;
        Day = day;
        Hour = hour;
        Minute = minute;
    }

    /**
     * Reads the first 6 bytes from offset 0, in the same order getBuffer writes them.
     */
    public void setBuffer(byte[] bytes) {
        BufferConverter converter = new BufferConverter(bytes);
        Year = converter.getU16();
        Month = converter.getU8();
        Day = converter.getU8();
        Hour = converter.getU8();
        Minute = converter.getU8();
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
     * Matches the 8-byte buffer getBuffer allocates, whose last 2 bytes are never written.
     */
    public static int sizeof() {
        return 8;
    }
}
