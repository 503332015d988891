/*
 * Holds a three-part version number and converts it between text, a packed long and four bytes.
 * The packed form puts major in bits 24 to 31, minor in bits 16 to 23 and build in the low 16
 * bits. Every comparison method works on that packed value, so versions order by major, then
 * minor, then build, as long as each part fits its width.
 */
package com.ralranix.geomatics.survey.model.constant;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModuleVersion {
    private int mMajor;
    private int mMinor;
    private int mBuild;

    public ModuleVersion(int major, int minor, int build) {
        this.mMajor = major;
        this.mMinor = minor;
        this.mBuild = build;
    }

    /**
     * Unpacks the layout that toLong builds; for example 16908291 (0x01020003) gives 1.2.3.
     */
    public ModuleVersion(long l) {
        mMajor = (int) ((l >> 24) & 0xFF);
        mMinor = (int) ((l >> 16) & 0xFF);
        mBuild = (int) (l & 0xFFFF);
    }

    /**
     * Formats a packed long straight to text without creating an instance.
     */
    public static String toString(long l) {
        return ((l >> 24) & 0xFF) + "." + ((l >> 16) & 0xFF) + "." + (l & 0xFFFF);
    }

    public static long toLong(String str) {
        return from(str).toLong();
    }

    /**
     * Accepts only "major.minor" or "major.minor.build" made of digits; any other text yields
     * 0.0.0. When the build is missing, group 4 is null and Integer.parseInt rejects it with
     * NumberFormatException, so "1.2" becomes 1.2.0. A part too large for an int also falls back
     * to 0.
     */
    public static ModuleVersion from(String str) {
        int major, minor, build;
        Pattern p = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");
        Matcher m = p.matcher(str);
        if (m.find()) {
            try {
                major = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                major = 0;
            }
            try {
                minor = Integer.parseInt(m.group(2));
            } catch (NumberFormatException e) {
                minor = 0;
            }
            try {
                build = Integer.parseInt(m.group(4));
            } catch (NumberFormatException e) {
                build = 0;
            }
            return new ModuleVersion(major, minor, build);
        } else {
            return new ModuleVersion(0, 0, 0);
        }
    }

    /**
     * Example: 1, 2, 3 gives 16777216 + 131072 + 3 = 16908291.
     */
    public static long toLong(int major, int minor, int build) {
        long lversion = 0;
        lversion += (major << 24);
        lversion += (minor << 16);
        lversion += build;
        return lversion;
    }

    /**
     * Combines the same three fields that equals compares, so equal versions share a hash.
     */
    @Override
    public int hashCode() {
        int result = getMajor();
        result = result * 31 + getMinor();
        result = result * 31 + getBuild();

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ModuleVersion)) {
            return false;
        }
        ModuleVersion other = (ModuleVersion) obj;
        if (getMajor() != other.getMajor()) {
            return false;
        }
        if (getMinor() != other.getMinor()) {
            return false;
        }
        if (getBuild() != other.getBuild()) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return mMajor + "." + mMinor + "." + mBuild;
    }

    public int getMajor() {
        return mMajor;
    }

    public void setMajor(int major) {
        this.mMajor = major;
    }

    public int getMinor() {
        return mMinor;
    }

    public void setMinor(int minor) {
        this.mMinor = minor;
    }

    public int getBuild() {
        return mBuild;
    }

    public void setBuild(int build) {
        this.mBuild = build;
    }

    public long toLong() {
        return toLong(mMajor, mMinor, mBuild);
    }

    /**
     * Writes the packed value least significant byte first, so 1.2.3 becomes {3, 0, 2, 1}.
     */
    public byte[] toBytes() {
        long data = toLong();
        byte[] bytes = new byte[4];
        bytes[0] = (byte) data;
        bytes[1] = (byte) (data >> 8);
        bytes[2] = (byte) (data >> 16);
        bytes[3] = (byte) (data >> 24);

        return bytes;
    }

    public boolean greaterEqual(long l) {
        return toLong() >= l;
    }

    public boolean greaterThan(long l) {
        return toLong() > l;
    }

    public boolean lessEqual(long l) {
        return toLong() <= l;
    }

    public boolean lessThan(long l) {
        return toLong() < l;
    }
}
