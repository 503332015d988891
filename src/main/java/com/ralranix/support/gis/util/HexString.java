package com.ralranix.support.gis.util;

public class HexString {
    /**
     * 将字节数组转为16进制字符串,用空格分隔
     *
     * @param raw 字节数组
     * @return 16进制结果
     */
    public static String valueOf(final byte[] raw) {
        // Bytes are joined with a single space, e.g. {0x0A, 0xFF} gives "0a ff".
        return valueOf(raw, " ");
    }

    /**
     * 将字节数组转为16进制字符串
     *
     * @param raw       字节数组
     * @param separator 分隔符
     * @return 16进制结果
     */
    public static String valueOf(final byte[] raw, String separator) {
        return valueOf(raw, 0, raw.length, separator);
    }

    /**
     * 将字节数组转为16进制字符串
     *
     * @param data      字节数组
     * @param pos       首字节下标
     * @param len       需要转换的长度
     * @param separator 分隔符
     * @return 16进制结果
     */
    public static String valueOf(final byte[] data, int pos, int len, String separator) {
        // A null array gives null rather than throwing, but only in this overload; the shorter
        // overloads read raw.length first and throw on null.
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = pos; i < pos + len; i++) {
            // Masking with 0xFF keeps negative bytes from sign-extending, so (byte) -1 gives "ff",
            // not "ffffffff".
            String hex = Integer.toHexString(data[i] & 0xFF);
            // Pads single digits so every byte takes two lowercase characters, e.g. 0x05 gives
            // "05".
            if (hex.length() < 2) {
                sb.append(0);
                sb.append(hex);
            } else {
                sb.append(hex);
            }
            // The separator goes only between bytes, never after the last one; len of zero gives
            // an empty string.
            if (i < pos + len - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }


    /**
     * 将字整数转为16进制字符串
     *
     * @param value 数据
     * @param infix 是否带0x前缀
     * @return 16进制结果
     */
    public static String valueOf(int value, boolean infix) {
        // No zero padding and lowercase digits, e.g. 255 gives "ff" and -1 gives "ffffffff".
        String result = Integer.toHexString(value);
        if (infix) {
            result = "0x" + result;
        }
        return result;
    }

    /**
     * 将字整数转为16进制字符串(带0x前缀)
     *
     * @param value 数据
     * @return 16进制结果
     */
    public static String valueOf(int value) {
        return valueOf(value, true);
    }

    /**
     * 将长整数转为16进制字符串
     *
     * @param value 数据
     * @param infix 是否带0x前缀
     * @return 16进制结果
     */
    public static String valueOf(long value, boolean infix) {
        String result = Long.toHexString(value);
        if (infix) {
            result = "0x" + result;
        }
        return result;
    }

    /**
     * 将字整数转为16进制字符串(带0x前缀)
     *
     * @param value 数据
     * @return 16进制结果
     */
    public static String valueOf(long value) {
        return valueOf(value, true);
    }


    /**
     * 进制字符串转成字节
     *
     * @param hex       16进制字符串
     * @param separator 字节分隔符
     * @return 转换之后的数组
     */
    public static byte[] toBytes(String hex, String separator) {
        if (separator == null) {
            return toBytes(hex);
        } else if (separator.isEmpty() || separator.equals("")) {
            return toBytes(hex);
        } else {
            // The separator is treated as a regular expression by split, so characters such as "."
            // or "|" need escaping.
            String[] hexs = hex.split(separator);
            byte[] bSrc = new byte[hexs.length];
            for (int j = 0; j < hexs.length; j++) {
                // Each token is parsed as a whole in base 16, so values above ff keep only their
                // low eight bits.
                bSrc[j] = (byte) Integer.parseInt(hexs[j], 16);
            }
            return bSrc;
        }
    }

    /**
     * 进制字符串转成字节
     *
     * @param hex 16进制字符串
     * @return 转换之后的数组
     */
    public static byte[] toBytes(String hex) {
        // Both null and an empty string give null, not an empty array.
        if (hex == null || hex.equals("")) {
            return null;
        }
        // Upper-casing lets lowercase input match the table in toByte.
        hex = hex.toUpperCase();
        int b, pos = 0;
        char[] hexChars = hex.toCharArray();
        // An odd trailing character is dropped, e.g. "ABC" gives one byte, 0xAB.
        byte[] bytes = new byte[hexChars.length / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The first character of each pair is the high nibble, e.g. "1F" gives 0x1F.
            b = toByte(hexChars[pos++]) << 4;
            b = b | toByte(hexChars[pos++]);
            bytes[i] = (byte) b;
        }
        return bytes;
    }

    /**
     * 字符转十六进制
     *
     * @param c 源字符
     * @return 转换之后的数值
     */
    public static int toByte(char c) {
        String s = "0123456789ABCDEF";
        // Any character outside 0-9 and A-F gives -1, which then corrupts the assembled byte
        // without an error.
        return (byte) s.indexOf(c);
    }
}
