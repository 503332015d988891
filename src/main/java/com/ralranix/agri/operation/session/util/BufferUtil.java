/*
 * Guards reply parsing with an exact-length check and a minimum-length check, each failing at once
 * with IllegalArgumentException.
 */
package com.ralranix.agri.operation.session.util;

/** Length checks the models make before they parse a reply. */
public class BufferUtil {

    /** Throws IllegalArgumentException unless the buffer is exactly size bytes long. */
    public static void checkBufferSize(byte[] buffer, int size) {
        if (buffer == null || buffer.length != size) {
            // The message shows the real length, or null, beside the expected one; for example,
            // "invalid buffer size=10, expect 12".
            throw new IllegalArgumentException("invalid buffer size=" + (buffer == null ? "null" : buffer.length) + ", expect " + size);
        }
    }

    /** Throws IllegalArgumentException if the buffer is shorter than size bytes. */
    public static void checkBufferSizeAtLeast(byte[] buffer, int size) {
        if (buffer == null || buffer.length < size) {
            throw new IllegalArgumentException("invalid buffer size=" + (buffer == null ? "null" : buffer.length) + ", expect at least " + size);
        }
    }
}
