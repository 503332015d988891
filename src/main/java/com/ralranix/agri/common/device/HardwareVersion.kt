/*
 * Represents a four-part hardware version, major.minor.region.build, that packs into one 32-bit
 * value with one byte per part and major in the top byte. It can be built from the parts, from
 * that packed value or from a dotted string, and turned back into a packed Long, a dotted string
 * or four bytes. equals and hashCode compare all four parts, so equal versions act as the same map
 * key.
 */
package com.ralranix.agri.common.device

import java.util.regex.Pattern

class HardwareVersion(var major: Int, var minor: Int, var region: Int, var build: Int) {

    /**
     * Unpacks one byte per field: 0x01020304 gives major 1, minor 2, region 3 and build 4.
     */
    constructor(u32: Long): this((u32 shr 24 and 0xFF).toInt(), (u32 shr 16 and 0xFF).toInt(), (u32 shr 8 and 0xFF).toInt(), (u32 and 0xFF).toInt())

    override fun hashCode(): Int {
        var hashCode = 0
        hashCode = 31 * hashCode + major
        hashCode = 31 * hashCode + minor
        hashCode = 31 * hashCode + region
        return 31 * hashCode + build
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other !is HardwareVersion) return false
        if (major != other.major) return false
        if (minor != other.minor) return false
        if (region != other.region) return false
        return build == other.build
    }

    override fun toString(): String {
        return "$major.$minor.$region.$build"
    }

    fun toLong(): Long {
        return toLong(major, minor, region, build)
    }

    fun toBytes(): ByteArray {
        val value = toLong()

        val bytes = byteArrayOf(
            value.toByte(),
            (value shr 8).toByte(),
            (value shr 16).toByte(),
            (value shr 24).toByte())

        return bytes
    }

    companion object {

        fun toLong(major: Int, minor: Int, region: Int, build: Int): Long {
            // Shifts and sums are done in Int and only the result is widened to Long; each part is
            // meant to be 0 to 255 so the bytes do not overlap.
            return ((major shl 24) + (minor shl 16) + (region shl 8) + build).toLong()
        }

        fun toLong(version: String): Long {
            return from(version).toLong()
        }

        /**
         * Formats a packed value without building an instance and gives the same text as toString
         * on the unpacked object.
         */
        fun toString(version: Long): String {
            return "${(version shr 24) and 0xff}.${(version shr 16) and 0xff}.${(version shr 8) and 0xff}.${version and 0xff}"
        }

        fun from(versionString: String): HardwareVersion {
            // Four dot-separated digit groups anchored at both ends. The last group is optional
            // but its dot is not, so "1.2.3." parses with build 0 while "1.2.3" does not match.
            val VERSION_RE = "^(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)?$"

            val pattern = Pattern.compile(VERSION_RE)
            val matcher = pattern.matcher(versionString)

            if (matcher.find()) {
                var major = 0
                try {
                    // The groups are all digits, so NumberFormatException arises only when a group
                    // is too large for Int; that part then stays 0.
                    major = matcher.group(1).toInt()
                } catch (ignored: NumberFormatException) { }

                var minor = 0
                try {
                    minor = matcher.group(2).toInt()
                } catch (ignored: NumberFormatException) { }

                var region = 0
                try {
                    region = matcher.group(3).toInt()
                } catch (ignored: NumberFormatException) { }

                var build = 0
                try {
                    // group(4) is null when the build digits are missing, which gives 0.
                    build = matcher.group(4)?.toInt() ?: 0
                } catch (ignored: NumberFormatException) { }

                return HardwareVersion(major, minor, region, build)
            }

            return HardwareVersion(0, 0, 0, 0)
        }
    }
}
