/*
 * Formats Unix timestamps given in seconds as text, using the device's default locale and time
 * zone. Each method multiplies by 1000 to get milliseconds before formatting. All calls share one
 * static formatter for each pattern.
 */
package com.ralranix.agri.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat shortDateFormat2 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private static final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public static TimeZone getUTCTimezone() {
        // Returns the GMT zone for callers that need UTC; the formatters above use the default
        // zone.
        return TimeZone.getTimeZone("GMT");
    }

    public static String shortDate(long time) {
        // The time is in seconds: 60 becomes 60000 ms, one minute after the epoch, shown in local
        // time.
        return shortDateFormat.format(time * 1000);
    }

    public static String shortTime(long time) {
        return shortTimeFormat.format(time * 1000);
    }

    public static String shortDate2(long time) {
        return shortDateFormat2.format(time * 1000);
    }

    public static String toLongDateString(long time) {
        return longDateFormat.format(new Date(time * 1000));
    }
}
