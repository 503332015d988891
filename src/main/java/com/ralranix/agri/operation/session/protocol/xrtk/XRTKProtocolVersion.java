/*
 * Represents a three-part protocol version and converts it among four forms: separate fields; a
 * packed long with major in bits 24-31, minor in bits 16-23 and build in bits 0-15; a 4-byte
 * array; and a dotted string. The byte order is build low byte, build high byte, minor, major.
 * toBytes and all four comparisons go through toLong, so the packed layout is the one ordering
 * key, while equals and hashCode compare the three fields directly.
 */
package com.ralranix.agri.operation.session.protocol.xrtk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XRTKProtocolVersion {

    private static final XRTKProtocolVersion VER_3_1_0 = XRTKProtocolVersion.from("3.1.0");

    public int major;
    public int minor;
    public int build;

    public XRTKProtocolVersion(int major, int minor, int build) {
        this.major = major;
        this.minor = minor;
        this.build = build;
    }

    /**
     * Unpacks a value laid out as toLong builds it, and ignores bits above 31. For example,
     * 0x03010005 gives major 3, minor 1 and build 5.
     */
    public XRTKProtocolVersion(long version) {
        this.major = (int) ((version >> 24) & 0xff);
        this.minor = (int) ((version >> 16) & 0xff);
        this.build = (int) ((version) & 0xffff);
    }

    /**
     * The fields are public and mutable, so changing one after the object is used as a hash key
     * leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = major;
        result = prime * result + minor;
        result = prime * result + build;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof XRTKProtocolVersion))
            return false;
        XRTKProtocolVersion other = (XRTKProtocolVersion) obj;
        if (major != other.major)
            return false;
        if (minor != other.minor)
            return false;
        if (build != other.build)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + build;
    }

    /**
     * Formats a packed value without creating an object, and yields the same text as the instance
     * toString for that value.
     */
    public static String toString(long version) {
        return ((version >> 24) & 0xff) + "." + ((version >> 16) & 0xff) + "." + (version & 0xffff);
    }

    /**
     * The shifts and additions are done in int arithmetic and widened to long only at the return.
     * For example, 3, 1, 0 gives 50397184 (0x03010000).
     */
    public static long toLong(int major, int minor, int build) {
        return ((major << 24) + (minor << 16) + build);
    }

    public static long toLong(String version) {
        return XRTKProtocolVersion.from(version).toLong();
    }

    public long toLong() {
        return XRTKProtocolVersion.toLong(major, minor, build);
    }

    public static XRTKProtocolVersion from(long version) {
        return new XRTKProtocolVersion(version);
    }

    /**
     * Reads four bytes from startIndex in the same order toBytes writes them, so from(v.toBytes(),
     * 0) gives back v's fields. The check requires startIndex + 3 to be a valid index. For
     * example, bytes 05 00 01 03 yield 3.1.5.
     */
    public static XRTKProtocolVersion from(byte[] buffer, int startIndex) {
        if (buffer == null) {
            throw new NullPointerException("buffer");
        }
        if ((startIndex + 4 - 1) >= buffer.length) {
            throw new IllegalArgumentException("invalid buffer cloumns(" + buffer.length + " )");
        }
        int build = (buffer[startIndex] & 0xff)
                | ((buffer[startIndex + 1] & 0xff) << 8);
        int minor = buffer[startIndex + 2] & 0xff;
        int major = buffer[startIndex + 3] & 0xff;
        return new XRTKProtocolVersion(major, minor, build);
    }

    public static XRTKProtocolVersion from(String version) {
        // Accepts only two or three dot-separated digit runs that cover the whole string, such as
        // "3.1" or "3.1.7". Anything else skips the branch and returns 0.0.0. The pattern is
        // compiled again on every call.
        Pattern p = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");
        Matcher m = p.matcher(version);
        if (m.find()) {
            int major = 0;
            int minor = 0;
            int build = 0;
            // A digit run too large for an int throws NumberFormatException, which is swallowed,
            // so that part stays 0. For example, "3.99999999999" yields 3.0.0.
            try {
                major = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
            }

            try {
                minor = Integer.parseInt(m.group(2));
            } catch (NumberFormatException e) {
            }

            // the build part is optional; a missing group leaves it at 0
            try {
                build = Integer.parseInt(m.group(4));
            } catch (NumberFormatException e) {
            }

            return new XRTKProtocolVersion(major, minor, build);
        }

        return new XRTKProtocolVersion(0, 0, 0);
    }

    /**
     * Writes the packed value low byte first. For example, 3.1.5 becomes {5, 0, 1, 3}, the layout
     * from(byte[], int) reads.
     */
    public byte[] toBytes() {
        long version = toLong();
        return new byte[]{(byte) version
                , (byte) (version >> 8)
                , (byte) (version >> 16)
                , (byte) (version >> 24)};
    }

    /**
     * Comparing packed values orders versions by major, then minor, then build. For example, 3.1.0
     * (0x03010000) is greater than 3.0.65535 (0x0300FFFF).
     */
    public boolean greaterEqual(long version) {
        return toLong() >= version ? true : false;
    }

    public boolean greaterThan(long version) {
        return toLong() > version ? true : false;
    }

    public boolean lessEqual(long version) {
        return toLong() <= version ? true : false;
    }

    public boolean lessThan(long version) {
        return toLong() < version ? true : false;
    }
}
