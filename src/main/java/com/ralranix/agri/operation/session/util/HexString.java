/*
 * Adds null-tolerant wrappers to the inherited hex helpers: both static methods return null for
 * missing input instead of passing it to the parent.
 */
package com.ralranix.agri.operation.session.util;

/**
 * Hex text of byte arrays and numbers, as {@link com.ralranix.support.gis.util.HexString} gives it,
 * with {@link #hexStringToBytes(String)} for text that may be null.
 */
public class HexString extends com.ralranix.support.gis.util.HexString {

    /** As the parent's, but null (a command without data, as XRTKCommand.toString prints it) gives null. */
    public static String valueOf(final byte[] raw) {
        return raw == null ? null : com.ralranix.support.gis.util.HexString.valueOf(raw);
    }

    /** Parses unseparated hex ("0aff") into bytes; null or empty text gives null. */
    public static byte[] hexStringToBytes(String hex) {
        // Empty text also gives null, not an empty array, so callers must check for null in both
        // cases.
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        return toBytes(hex);
    }
}
