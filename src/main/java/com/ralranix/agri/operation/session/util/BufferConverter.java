/*
 * Serialises and parses fixed-size frames over one shared array, with a single cursor for both
 * reads and writes. Each get or put works on the bytes at the cursor and moves past them, so
 * fields must be read or written in frame order; offset skips padding. Nothing checks bounds, and
 * running past the array's end throws ArrayIndexOutOfBoundsException.
 */
package com.ralranix.agri.operation.session.util;

/**
 * Reads and writes protocol fields over a fixed byte array, little-endian, advancing a cursor.
 * Writers return this so calls chain; {@link #buffer()} gives the backing array.
 */
public class BufferConverter {

    private final byte[] buffer;
    private int position;

    /** Wraps the array; reads and writes go straight to it. */
    public BufferConverter(byte[] buffer) {
        // The array is kept, not copied, so writes land in the caller's array and the caller's
        // later changes show up in reads.
        this.buffer = buffer;
        this.position = 0;
    }

    /** A zero-filled buffer of the given size. */
    public BufferConverter(int size) {
        this(new byte[size]);
    }

    public byte[] buffer() {
        return buffer;
    }

    public int position() {
        return position;
    }

    /** Moves the cursor forward by count bytes; on a write the skipped bytes stay as they are (zero). */
    public BufferConverter offset(int count) {
        // A negative count moves the cursor back; nothing stops it from going below 0.
        position += count;
        return this;
    }

    /** Same as {@link #offset(int)}. */
    public BufferConverter skip(int count) {
        return offset(count);
    }

    // ---- readers ----

    public int getU8() {
        return buffer[position++] & 0xFF;
    }

    public int getS8() {
        return buffer[position++];
    }

    public int getU16() {
        int v = (buffer[position] & 0xFF) | ((buffer[position + 1] & 0xFF) << 8);
        position += 2;
        return v;
    }

    /**
     * The cast restores the sign; for example, bytes FE FF read as 0xFFFE, which gives -2.
     */
    public int getS16() {
        return (short) getU16();
    }

    /**
     * The mask undoes sign extension; for example, FF FF FF FF gives 4294967295 rather than -1.
     */
    public long getU32() {
        return getS32() & 0xFFFFFFFFL;
    }

    public int getS32() {
        int v = (buffer[position] & 0xFF)
                | ((buffer[position + 1] & 0xFF) << 8)
                | ((buffer[position + 2] & 0xFF) << 16)
                | ((buffer[position + 3] & 0xFF) << 24);
        position += 4;
        return v;
    }

    /**
     * Low word first; both halves pass through getU32's mask, so the low half cannot spread sign
     * bits into the high half.
     */
    private long getS64() {
        long low = getU32();
        long high = getU32();
        return low | (high << 32);
    }

    /**
     * Reinterprets the four bytes as an IEEE 754 float; for example, 00 00 80 3F gives 1.0.
     */
    public float getFloat() {
        return Float.intBitsToFloat(getS32());
    }

    public double getDouble() {
        return Double.longBitsToDouble(getS64());
    }

    /** Copies the next length bytes. */
    public byte[] getBytes(int length) {
        byte[] out = new byte[length];
        System.arraycopy(buffer, position, out, 0, length);
        position += length;
        return out;
    }

    // ---- writers ----

    public BufferConverter putU8(int value) {
        buffer[position++] = (byte) value;
        return this;
    }

    public BufferConverter putU8(byte value) {
        buffer[position++] = value;
        return this;
    }

    public BufferConverter putU8(short value) {
        return putU8((int) value);
    }

    public BufferConverter putS8(int value) {
        return putU8(value);
    }

    public BufferConverter putU16(int value) {
        buffer[position++] = (byte) value;
        buffer[position++] = (byte) (value >> 8);
        return this;
    }

    public BufferConverter putS16(int value) {
        return putU16(value);
    }

    /**
     * The cast to int keeps the low 32 bits, which are all the bytes an unsigned 32-bit value
     * needs.
     */
    public BufferConverter putU32(long value) {
        return putS32((int) value);
    }

    public BufferConverter putU32(int value) {
        return putS32(value);
    }

    public BufferConverter putS32(int value) {
        buffer[position++] = (byte) value;
        buffer[position++] = (byte) (value >> 8);
        buffer[position++] = (byte) (value >> 16);
        buffer[position++] = (byte) (value >> 24);
        return this;
    }

    /**
     * Writes the low word, then the high one; the unsigned shift brings down the high word's own
     * bits.
     */
    private BufferConverter putS64(long value) {
        putS32((int) value);
        return putS32((int) (value >>> 32));
    }

    public BufferConverter putFloat(float value) {
        return putS32(Float.floatToIntBits(value));
    }

    public BufferConverter putDouble(double value) {
        return putS64(Double.doubleToLongBits(value));
    }

    /** Appends the bytes raw; null writes nothing. */
    public BufferConverter putBytes(byte[] bytes) {
        if (bytes == null) return this;
        // There must be bytes.length free bytes from the cursor onward, or arraycopy throws before
        // the cursor moves.
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
        return this;
    }
}
