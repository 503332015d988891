/*
 * Holds a major.minor.build version and converts it to and from a packed integer with major in the
 * top byte, minor in the next byte and build in the low 16 bits. Strings are parsed into the three
 * parts. Comparisons work on the packed value, so callers compare against Long values built with
 * toLong.
 */
package com.xa.kit.util

import java.util.regex.Pattern

class ModuleVersion(var major: Int, var minor: Int, var build: Int) {

    // Packed layout: major in bits 24-31, minor in bits 16-23, build in bits 0-15
    constructor(u32: Long) : this((u32 shr 24 and 0xff).toInt(), (u32 shr 16 and 0xff).toInt(), (u32 and 0xffff).toInt())

    companion object {

        // Shifts each part into its slot and adds them, so 1.2.3 gives 0x01020003, which is
        // 16908291.
        fun toLong(major: Int, minor: Int, build: Int): Long = ((major shl 24)
                + (minor shl 16)
                + (build)).toLong()


        fun toLong(version: String): Long = from(version).toLong()

        // Reverses toLong using the same bit layout as the Long constructor, so 16908291 prints as
        // 1.2.3.
        fun toString(version: Long): String = "${version shr 24 and 0xff}.${version shr 16 and 0xff}.${version and 0xffff}"

        fun from(versionString: String): ModuleVersion {

            // Accepts exactly two or three dot-separated digit groups, such as 1.2 or 1.2.3; any
            // other string yields 0.0.0.
            val matcher = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?\$").matcher(versionString)
            if (matcher.find()) {
                var major = 0
                try {
                    major = Integer.parseInt(matcher.group(1))
                } catch (ex: NumberFormatException) {
                }

                var minor = 0
                try {
                    minor = Integer.parseInt(matcher.group(2))
                } catch (ex: NumberFormatException) {
                }

                var build = 0
                try {
                    // Group 4 is null when the build part is absent, and parseInt then throws
                    // NumberFormatException, so 1.2 becomes 1.2.0; digit runs too large for Int
                    // also fall back to 0.
                    build = Integer.parseInt(matcher.group(4))
                } catch (ex: NumberFormatException) {
                }

                return ModuleVersion(major, minor, build)
            }

            return ModuleVersion(0, 0, 0)
        }
    }

    override fun hashCode(): Int {
        // Uses the same three fields as equals, so equal versions hash alike.
        return (major * 31 + minor) * 31 + build
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is ModuleVersion)
            return false

        if (this.major != other.major)
            return false

        if (this.minor != other.minor)
            return false

        return this.build == other.build
    }

    override fun toString(): String = "$major.$minor.$build"

    fun toLong(): Long = Companion.toLong(major, minor, build)

    fun toBytes():ByteArray{
        val value = toLong()
        val bytes = ByteArray(4)
        // The order is little-endian, with index 0 holding the lowest byte; 1.2.3 gives 03 00 02
        // 01.
        bytes[3] = (value shr 24).toByte()
        bytes[2] = (value shr 16).toByte()
        bytes[1] = (value shr 8).toByte()
        bytes[0] = value.toByte()
        return bytes
    }

    /**
     * Major occupies the highest bits, so comparing packed values orders by major, then minor,
     * then build, as long as each part fits its field.
     */
    fun greaterEqual(version: Long):Boolean = toLong() >= version

    fun greaterThan(version: Long):Boolean = toLong() > version

    fun lessEqual(version: Long):Boolean = toLong() <= version

    fun lessThan(version: Long):Boolean = toLong() < version
}
