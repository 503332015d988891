/*
 * Builds an outgoing frame of unknown length: each put appends its bytes at the end, lowest byte
 * first, and the calls chain; buffer() then takes a snapshot of everything written.
 */
package com.ralranix.agri.operation.session.util;

import java.io.ByteArrayOutputStream;

/**
 * Growable counterpart of {@link BufferConverter}: appends little-endian fields and gives the bytes
 * written so far.
 */
public class BufferBuilder {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public BufferBuilder putU8(int value) {
        out.write(value & 0xFF);
        return this;
    }

    public BufferBuilder putU8(byte value) {
        return putU8((int) value);
    }

    /**
     * Keeps only the low 16 bits; for example, 0x1234 appends 34 then 12.
     */
    public BufferBuilder putU16(int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
        return this;
    }

    /**
     * Takes a long but writes only its low 32 bits; higher bits are dropped.
     */
    public BufferBuilder putU32(long value) {
        out.write((int) (value & 0xFF));
        out.write((int) ((value >> 8) & 0xFF));
        out.write((int) ((value >> 16) & 0xFF));
        out.write((int) ((value >> 24) & 0xFF));
        return this;
    }

    /** Appends the bytes raw; null appends nothing. */
    public BufferBuilder putBytes(byte[] bytes) {
        if (bytes != null) out.write(bytes, 0, bytes.length);
        return this;
    }

    /** Appends count zero bytes. */
    public BufferBuilder offset(int count) {
        for (int i = 0; i < count; i++) out.write(0);
        return this;
    }

    public int size() {
        return out.size();
    }

    /**
     * toByteArray returns a copy, so later appends do not change an array already handed out.
     */
    public byte[] buffer() {
        return out.toByteArray();
    }
}
