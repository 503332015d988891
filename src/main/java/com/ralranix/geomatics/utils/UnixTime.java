/*
 * Converts between epoch seconds and display strings: the current time in seconds, a duration as
 * zero-padded hours, minutes and seconds, and a date as yyyy-MM-dd.
 */
package com.ralranix.geomatics.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class UnixTime {

    public static long now() {
        long currentTime = new GregorianCalendar().getTimeInMillis();
        // Integer division drops the leftover milliseconds.
        return currentTime / 1000;
    }

    /**
     * 3725 seconds splits into 1 h, 2 min and 5 s, giving "01" + unitH + "02" + unitM + "05"; with
     * no full hour, 125 gives "02" + unitM + "05".
     */
    public static String secondToTime(int second, String unitH, String unitM, String unitS) {

        int hour = second / 3600;
        int minute = (second - hour * 3600) / 60;
        int s = second - hour * 3600 - minute * 60;

        if (hour > 0) {
            return zeroFill(hour) + unitH + zeroFill(minute) + unitM + zeroFill(s);
        } else {
            return zeroFill(minute) + unitM + zeroFill(s);
        }

    }

    private static String zeroFill(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static String secondToTime(int second) {
        // Negative input is clamped to 0, which gives "00:00".
        int s = second < 0 ? 0 : second;
        return secondToTime(s, ":", ":", "");
    }

    private static SimpleDateFormat dataFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * 时间格式化
     *
     * @param unixTime 秒
     * @return yyyy-MM-dd
     */
    public static String getDateString(long unixTime) {
        // Seconds are scaled to milliseconds; the date is formatted in the default time zone with
        // the locale read when the class loaded.
        Date date = new Date(unixTime * 1000);
        return dataFormat1.format(date);
    }
}
