/*
 * Converts a decimal-degree position into an NMEA GGA sentence with its checksum, and pulls
 * mountpoint names out of an NTRIP source table. generateGGAFromLatLon splits each coordinate into
 * whole degrees, whole minutes and four digits of minute fraction. It zero-pads these into the
 * fixed-width fields, fills the remaining fields with constants, then wraps the body in '$' and
 * '*' plus the checksum from calculateChecksum. parseSource is independent and keeps no state.
 */
package com.ralranix.agri.protocol.cors.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * NTRIP 相关的帮助类
 *
 */
public class NtripHelper {
    /**
     * Example: latitude 31.5 gives 31 degrees and 30.0 minutes, so latInt is 3130 and latDecimal
     * is 0, and the sentence carries "3130.0000,N". The time field is always the constant 000001.
     */
    public static String generateGGAFromLatLon(double latitude, double longitude) {
        StringBuilder sb;
        String message = "GGA,";
        /**
         * 纬度
         */
        double latAbs = Math.abs(latitude);
        // Subtracting the remainder truncates to whole degrees, and the leftover fraction times 60
        // gives minutes.
        double latLeftSide = latAbs - latAbs % 1;
        double latMiddleSide = (latAbs - latLeftSide) * 60;
        double latRightSide = latMiddleSide - latMiddleSide % 1;

        // Packs the value as ddmm, degrees times 100 plus whole minutes, which is the integer part
        // of the NMEA field.
        int latInt = (int) latLeftSide * 100 + (int) latRightSide;

        // These are the first four digits of the minute fraction; the int cast when appending
        // truncates rather than rounds.
        double latDecimal = (latMiddleSide - latRightSide) * 10000;

        // Pads the latitude integer part to four digits, so 5 degrees 30 minutes (530) becomes
        // "0530" and 0 degrees 45 minutes (45) becomes "0045".
        if (latInt < 1000) {
            sb = new StringBuilder("GP" + message + "000001" + "," + "0");
            if (latInt < 100) {
                sb.append("0");
            }
        } else {
            sb = new StringBuilder("GP" + message + "000001" + ",");
        }

        sb.append(latInt).append(".");

        // Pads the fraction to four digits, so 12 becomes "0012" and 0 becomes "0000".
        if (latDecimal < 1000) {
            sb.append("0");
            if (latDecimal < 100) {
                sb.append("0");
                if (latDecimal < 10) {
                    sb.append("0");
                }
            }
        }
        sb.append((int) latDecimal);

        // Only the sign picks the hemisphere, because the magnitude already came from latAbs;
        // exactly 0 falls to S.
        if (latitude > 0) {
            sb.append(",N,");
        } else {
            sb.append(",S,");
        }

        /**
         * 经度
         */
        double lngAbs = Math.abs(longitude);
        double lngLeftSide = lngAbs - lngAbs % 1;
        double lngMiddleSide = (lngAbs - lngLeftSide) * 60;
        double lngRightSide = lngMiddleSide - lngMiddleSide % 1;

        int lngInt = (int) lngLeftSide * 100 + (int) lngRightSide;
        // Longitude uses a five-digit dddmm field, so 5 degrees 0 minutes (500) becomes "00500".
        if (lngInt < 10000) {
            sb.append("0");
            if (lngInt < 1000) {
                sb.append("0");
                if (lngInt < 100) {
                    sb.append("0");
                }
            }
        }
        sb.append(lngInt).append(".");

        double lngDecimal = (lngMiddleSide - lngRightSide) * 10000;
        if (lngDecimal < 1000) {
            sb.append("0");
            if (lngDecimal < 100) {
                sb.append("0");
                if (lngDecimal < 10) {
                    sb.append("0");
                }
            }
        }
        sb.append((int) lngDecimal);
        if (longitude > 0) {
            sb.append(",E,");
        } else {
            sb.append(",W,");
        }


        // Fixed tail: fix quality 1, 8 satellites, HDOP 1, altitude 0 M, geoid separation -32 M,
        // and then 3 and 0 for the last two fields.
        sb.append("1,");
        sb.append("8,");
        sb.append("1,");
        sb.append("0,");
        sb.append("M,");
        sb.append("-32,");
        sb.append("M,");
        sb.append("3,");
        sb.append("0");

        String finalMessage = sb.toString();

        // The checksum covers only the text between '$' and '*', so it must be computed before the
        // '$' is prepended.
        String checkSum = calculateChecksum(finalMessage);

        Log.i("Manual_GGA", "$" + finalMessage + "*" + checkSum);
        finalMessage = "$" + finalMessage;

        finalMessage = finalMessage + "*" + checkSum;
        return finalMessage;
    }

    /**
     * XORs every character and returns the result as two uppercase hex digits, so a result of 0xA
     * is padded to "0A".
     */
    private static String calculateChecksum(String nmea) {
        int ck = 0;
        for (int ii = 0; ii < nmea.length(); ii++) {
            ck = ck ^ nmea.charAt(ii);
        }
        String checksum = Integer.toHexString(ck).toUpperCase(Locale.ENGLISH);
        while (checksum.length() < 2) {
            checksum = "0" + checksum;
        }
        return checksum;
    }


    /**
     * Splits on LF or CRLF and keeps the second field of each line whose first field is "STR" in
     * any case and which has more than four fields. Other lines, such as CAS or NET records, are
     * skipped, and an empty table yields an empty list.
     */
    public static List<String> parseSource(String sourceTable) {
        List<String> list = new ArrayList<>();
        String[] lines = sourceTable.split("\\r?\\n");
        for (String line : lines) {
            String[] tokens = line.split(";");
            if (tokens.length > 4 && tokens[0].toLowerCase(Locale.ENGLISH).equals("str")) {
                list.add(tokens[1]);
            }
        }
        return list;
    }
}
