/*
 * Holds a four-part version (major, minor, region, build), each meant to fit in one byte, and
 * converts it between dotted strings, a packed long and a 4-byte array. In the packed long, major
 * sits in the top byte and build in the lowest. Most bad input parses to 0.0.0 instead of
 * throwing. The comparison helpers all go through toLong(). equals, hashCode and toString use only
 * major, minor and build, and leave region out.
 */
package com.ralranix.agri.common.device;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version {
    private int mMajor;
    private int mMinor;
    private int mBuild;
    private int mRegion;

    /**
     * A build of 256 or more is split as if it were the low 16 bits of a packed value: 513 gives
     * region 2 and build 1. A build of 200 leaves region at its default 0.
     */
    public Version(int major, int minor, int build) {

        mMajor = major;
        mMinor = minor;
        if (build >= 256) {
            mRegion = build / 256;
            mBuild = build % 256;
        } else {
            mBuild = build;
        }
    }

    public Version(int major, int minor, int region, int build) {
        mMajor = major;
        mMinor = minor;
        mRegion = region;
        mBuild = build;
    }

    /**
     * Takes one byte per field from the low 32 bits, so 0x01020304 gives major 1, minor 2, region
     * 3 and build 4.
     */
    public Version(long version) {
        mMajor = (int) ((version >> 24) & 0xFF);
        mMinor = (int) ((version >> 16) & 0xFF);
        mRegion = (int) ((version >> 8) & 0xFF);
        mBuild = (int) (version & 0xFF);
    }

    public static String toString(long version) {
        return toString4(version);
    }

    /**
     * Prints the low 16 bits as a single number, so 0x01020304 becomes "1.2.772" (3 * 256 + 4).
     */
    private static String toString3(long version) {
        return (version >> 24 & 0xFF) + "." + (version >> 16 & 0xFF) + "." + (version & 0xFFFF);
    }

    public static String toString4(long version) {
        return (version >> 24 & 0xFF) + "." + (version >> 16 & 0xFF) + "." + (version >> 8 & 0xFF) + "." + (version & 0xff);
    }

    public static long toLong(String version) {
        return Version.from(version).toLong();
    }

    /**
     * Four parts map to major.minor.region.build, and three parts go through the splitting
     * constructor. A part that fails to parse becomes 0, so "1.2.a.4" gives 1.2.0.4. Any other
     * part count, such as "1.2", gives 0.0.0, and so does a null string, because split throws and
     * the outer catch handles it.
     */
    public static Version from(String version) {
        try {
            String[] versions = version.split("\\.");
            if (versions.length == 4) {
                int major = 0;
                try {
                    major = Integer.parseInt(versions[0]);
                } catch (NumberFormatException e) {
                }
                int minor = 0;
                try {
                    minor = Integer.parseInt(versions[1]);
                } catch (NumberFormatException e) {
                }
                int region = 0;
                try {
                    region = Integer.parseInt(versions[2]);
                } catch (NumberFormatException e) {
                }
                int build = 0;
                try {
                    build = Integer.parseInt(versions[3]);
                } catch (NumberFormatException e) {
                }
                return new Version(major, minor, region, build);
            } else if (versions.length == 3) {
                int major = 0;
                try {
                    major = Integer.parseInt(versions[0]);
                } catch (NumberFormatException e) {
                }
                int minor = 0;
                try {
                    minor = Integer.parseInt(versions[1]);
                } catch (NumberFormatException e) {
                }
                int build = 0;
                try {
                    build = Integer.parseInt(versions[2]);
                } catch (NumberFormatException e) {
                }
                return new Version(major, minor, build);
            } else {
                return new Version(0, 0, 0);
            }
        } catch (Exception e) {
            return new Version(0, 0, 0);
        }
    }

    public static Version from3(String version) {
        Pattern pattern = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");
        Matcher matcher = pattern.matcher(version);
        if (matcher.find()) {
            int major = 0;
            try {
                major = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
            }
            int minor = 0;
            try {
                minor = Integer.parseInt(matcher.group(2));
            } catch (NumberFormatException e) {
            }
            int build = 0;
            try {
                build = Integer.parseInt(matcher.group(4));
            } catch (NumberFormatException e) {
            }
            return new Version(major, minor, build);
        } else {
            return new Version(0, 0, 0);
        }
    }

    @Override
    public int hashCode() {
        int result = getMajor();
        result = 31 * result + getMinor();
        result = 31 * result + getBuild();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Version)) return false;

        Version version = (Version) o;

        if (getMajor() != version.getMajor()) return false;
        if (getMinor() != version.getMinor()) return false;
        return getBuild() == version.getBuild();
    }

    @Override
    public String toString() {
        return mMajor + "." + mMinor + "." + mBuild;
    }

    public int getMajor() {
        return mMajor;
    }

    public void setMajor(int major) {
        mMajor = major;
    }

    public int getMinor() {
        return mMinor;
    }

    public void setMinor(int minor) {
        mMinor = minor;
    }

    public int getBuild() {
        return mBuild;
    }

    public void setBuild(int build) {
        mBuild = build;
    }

    public long toLong() {
        return toLong(mMajor, mMinor, mRegion, mBuild);
    }

    public int getRegion() {
        return mRegion;
    }

    public void setRegion(int region) {
        mRegion = region;
    }

    public byte[] toBytes() {
        long version = toLong();
        return new byte[]{(byte) (version & 0xFF), (byte) ((version >> 8) & 0xFF)
                , (byte) ((version >> 16) & 0xFF), (byte) ((version >> 24) & 0xFF)};
    }

    /**
     * Comparing packed values ranks major over minor, minor over region and region over build.
     * This holds when each part is in 0..255 and major is below 128, so the shifted int stays
     * positive.
     */
    public boolean greaterEqual(long version) {
        return toLong() >= version;
    }

    public boolean greaterThan(long version) {
        return toLong() > version;
    }


    public boolean lessEqual(long version) {
        return toLong() <= version;
    }



    public boolean lessThan(long version) {
        return toLong() < version;
    }

    /**
     * Build is added without splitting, so toLong(1, 2, 513) equals toLong(1, 2, 2, 1): the 2 in
     * 513 lands in the region byte.
     */
    public static long toLong(int major, int minor, int build) {
        return (major << 24) + (minor << 16) + build;
    }

    public static long toLong(int major, int minor, int region, int build) {
        return (major << 24) + (minor << 16) + (region << 8) + build;
    }

}
