/*
 * Static helpers for an NTRIP client. One builds a checksummed GGA sentence from a decimal
 * latitude and longitude. The other pulls mount-point names out of source-table text.
 */
package com.xa.kit.widget.xrtk.cors.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NtripHelper {

    /**
     * 生成模拟GGA信息
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @return GGA数据
     */
    public static String generateGGAFromLatLon(double latitude, double longitude) {
        double tmpLat = Math.abs(latitude);

        // Splits off the whole degrees and converts to ddmm.mmmm. For 31.5, dd is 3100, the
        // minutes are 30.0, so mm is 3130 and fracMin is 0.
        double dec = tmpLat % 1.0;
        int dd = (int) (Math.abs(latitude) - dec) * 100;
        tmpLat = dec * 60;
        dec = tmpLat % 1.0;
        int fracMin = (int) (dec * 10000);
        int mm = (int) (tmpLat - dec);
        mm = mm + dd;

        String ddmm = "";
        // Pads the latitude to four integer digits, so 515 becomes "0515". fracMin is padded to
        // four digits, so 0 prints as "0000".
        if (mm < 1000) {
            ddmm = "GPGGA,000001,0";
            if (mm < 100) {
                ddmm += "0";
            }
        } else {
            ddmm = "GPGGA,000001,";
        }

        ddmm += mm + ".";
        if (fracMin < 1000) {
            ddmm += "0";
            if (fracMin < 100) {
                ddmm += "0";
                if (fracMin < 10) ddmm += "0";
            }
        }

        ddmm += fracMin;

        // A latitude of exactly zero is marked south, and a longitude of zero is marked west.
        if (latitude > 0)
            ddmm += ",N,";
        else
            ddmm += ",S,";

        tmpLat = Math.abs(longitude);
        dec = tmpLat % 1.0;
        dd = (int) (Math.abs(longitude) - dec) * 100;
        tmpLat = dec * 60;
        dec = tmpLat % 1.0;
        fracMin = (int) (dec * 10000);
        mm = (int) (tmpLat - dec);
        mm = mm + dd;

        // Pads the longitude to five integer digits: 12130 stays as it is, and 830 becomes
        // "00830".
        if (mm < 10000) {
            ddmm += "0";
            if (mm < 1000) {
                ddmm += "0";
                if (mm < 100) ddmm += "0";
            }
        }

        ddmm += mm + ".";

        if (fracMin < 1000) {
            ddmm += "0";
            if (fracMin < 100) {
                ddmm += "0";
                if (fracMin < 10) ddmm += "0";
            }
        }

        ddmm += fracMin;

        if (longitude > 0) {
            ddmm += ",E,";
        } else {
            ddmm += ",W,";
        }

        // These trailing fields are the same for every input, as is the time field 000001.
        ddmm += "1,8,1,0,M,-32,M,3,0";

        return "$" + ddmm + "*" + calculateChecksum(ddmm);
    }

    /**
     * 计算校验和
     *
     * @param sentence 语句
     * @return 校验和
     */
    private static String calculateChecksum(String sentence) {
        // XORs each character between "$" and "*", as NMEA specifies, then pads to two uppercase
        // hex digits, so 10 gives "0A".
        int chk = 0;
        for (int i = 0; i < sentence.length(); i++) {
            chk = chk ^ sentence.charAt(i);
        }
        String hex = Integer.toHexString(chk).toUpperCase(Locale.ENGLISH);
        while (hex.length() < 2)
            hex = "0" + hex;
        return hex;
    }


    /**
     * 解析Ntrip源地址，获取到可使用的源列表
     *
     * @param source 源数据
     * @return 当前可用的源列表
     */
    public static List<String> parseSource(String source) {
        List<String> strMounts = new ArrayList<>();
        // Accepts LF or CRLF line endings. It keeps field 1 of each line that has at least five
        // ";"-separated fields and a first field of "str" in any case, so "STR;M1;a;b;c" yields
        // "M1". An empty string yields an empty list. Locale.ENGLISH keeps the lowercasing
        // independent of the device locale.
        String[] srcs = source.split("\\r?\\n");

        for (String src : srcs) {
            String tem[] = src.split(";");
            if (tem.length > 4 && tem[0].toLowerCase(Locale.ENGLISH).equals("str")) {
                strMounts.add(tem[1]);
            }
        }

        return strMounts;
    }
}
