/*
 * Delegates to BufferUtil's minimum-length check, so longer buffers pass and only short or null
 * ones throw.
 */
package com.ralranix.agri.operation.session.util;

/** Length check of the FC file replies. */
public class ByteUtil {

    /** Throws IllegalArgumentException if the buffer is shorter than size bytes. */
    public static void checkBufferSize(byte[] buffer, int size) {
        BufferUtil.checkBufferSizeAtLeast(buffer, size);
    }
}
