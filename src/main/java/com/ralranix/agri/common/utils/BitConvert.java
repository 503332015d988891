/*
 * Reads signed and unsigned integers and IEEE floating-point values from a byte array at a given
 * offset, little-endian, with the lowest byte first. The integer readers put the bytes together
 * with masks and shifts. getFloat and getDouble reinterpret the bits returned by the 32-bit and
 * 64-bit readers. No bounds are checked, so an offset too close to the end throws
 * ArrayIndexOutOfBoundsException.
 */
package com.ralranix.agri.common.utils;

/**
 * 对报文数据进行转换。
 */
public class BitConvert {

    public static Integer toS8(byte[] value, int index) {
        // The byte is sign-extended, so 0xFF gives -1.
        return (int) value[index];
    }

    public static Integer toU8(byte[] value, int index) {
        // Masking with 0xFF drops the sign, so 0xFF gives 255.
        return (short)value[index] & 0xFF;
    }

    public static Integer toS16(byte[] value, int index) {
        // Casting to short makes bit 15 the sign bit: bytes {0xFE, 0xFF} give 0xFFFE, which is -2.
        return (int)(short)(((short)value[index] & 0xFF) | (((short)value[index+1] & 0xFF) << 8));
    }

    public static Integer toU16(byte[] value, int index) {
        // With no sign cast, bytes {0xFE, 0xFF} give 65534.
        return (value[index] & 0xFF)|((value[index+1] & 0xFF) << 8);
    }

    public static Integer toS32(byte[] value, int index) {
        // The int shift by 24 lands in the sign bit, so a top byte of 0x80 or higher gives a
        // negative result.
        return (value[index] & 0xFF)
                |((value[index+1] & 0xFF) << 8)
                |((value[index+2] & 0xFF) << 16)
                |((value[index+3] & 0xFF) << 24);
    }

    public static Long toU32(byte[] value, int index) {
        // Masking with 0xFFL keeps the shifts in long, so bytes {0xFF, 0xFF, 0xFF, 0xFF} give
        // 4294967295 instead of -1.
        return (value[index] & 0xFFL)
                |((value[index+1] & 0xFFL) << 8)
                |((value[index+2] & 0xFFL) << 16)
                |((value[index+3] & 0xFFL) << 24);
    }

    public static Long toS64(byte[] value, int index) {
        return (value[index] & 0xFFL)
                |((value[index+1] & 0xFFL) << 8)
                |((value[index+2] & 0xFFL) << 16)
                |((value[index+3] & 0xFFL) << 24)
                |((value[index+4] & 0xFFL) << 32)
                |((value[index+5] & 0xFFL) << 40)
                |((value[index+6] & 0xFFL) << 48)
                |((value[index+7] & 0xFFL) << 56);

    }

    public static Double getDouble(byte[] value, int index) {
        // The 8 bytes are treated as the raw IEEE 754 bit pattern, not as a number to convert.
        return Double.longBitsToDouble(toS64(value, index));
    }

    public static Float getFloat(byte[] value, int index) {
        return Float.intBitsToFloat(toS32(value, index));
    }

    public static byte[] getBytes(byte[] value, int index, int len) {
        byte[] bytes = new byte[len];
        // Copies len bytes starting at index; it throws if index + len is larger than
        // value.length.
        System.arraycopy(value, index, bytes, 0, len);
        return bytes;
    }



}
