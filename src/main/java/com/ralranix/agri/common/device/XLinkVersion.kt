/*
 * Decodes a packed 32-bit firmware version. Its top two bytes are major and minor, and its low 16
 * bits, read as a decimal number, hold the build, a region digit and a type. All fields are
 * computed once in init from the constructor argument. The label methods map region and type codes
 * to the names in the companion constants and fall back to a generic label for unknown codes.
 */
package com.ralranix.agri.common.device

/**
 * <pre>
 * Bit: [31 - 24] [23 - 16] [15 - 0]
 * 主版本：[31 - 24]
 * 子版本：[23 - 16]
 * [15 - 0] 的十进制值：
 *   版本号 = 值 % 100
 *   制式   = 值 / 100 % 10   0：通用  1：中国  2：中国台湾省  3：日本  4：韩国  5：澳洲  6：美洲地区
 *   类型   = 值 / 1000       0：通用  2：P系列  3：M系列
 * </pre>
 */
class XLinkVersion(version: Long) {
    var major: Int
    var minor: Int
    var build: Int
    var region: Int
    var type: Int

    init {
        major = (version shr 24 and 0xFFL).toInt()
        minor = (version shr 16 and 0xFFL).toInt()
        // Example: 0x01020857 gives major 1, minor 2 and value 2135, which splits into build 35,
        // region 1 (中国) and type 2 (P系列).
        val value = (version and 0xFFFFL).toInt()

        // Build is the last two decimal digits and region the hundreds digit. Type is everything
        // from the thousands up, so it can reach 65 for the largest 16-bit value.
        build = value % 100
        region = value / 100 % 10
        type = value / 1000
    }

    /**
     * 地区
     */
    fun getRegionString(region: Int): String {
        // Takes the code as an argument instead of reading the field, so it can label any region
        // code; toFullString passes this object's own region.
        return when (region) {
            REGION_DEFAULT -> "通用"
            REGION_RPC -> "中国"
            REGION_RPC_TAIWAN -> "中国台湾省"
            REGION_JAPAN -> "日本"
            REGION_KOREA -> "韩国"
            REGION_AUSTRALIA -> "澳洲"
            REGION_AMERICA -> "美洲地区"
            else -> "Region($region)"
        }
    }

    /**
     * 类型
     */
    fun getTypeString(type: Int): String {
        return when (type) {
            TYPE_DEFAULT -> "通用"
            TYPE_P_SERIES -> "P系列"
            TYPE_M_SERIES -> "M系列"
            else -> "Type($type)"
        }
    }

    /**
     * The short form leaves out region and type, so versions that differ only there print the
     * same.
     */
    override fun toString(): String {
        return "$major.$minor.$build"
    }

    /**
     * For the example above this gives "1.2.35 P系列 中国".
     */
    fun toFullString(): String {
        return major.toString() + "." +
                minor + "." +
                build + " " +
                getTypeString(type) + " " +
                getRegionString(region)
    }

    companion object {
        /**
         * 通用
         */
        const val TYPE_DEFAULT = 0

        /**
         * P系列
         */
        const val TYPE_P_SERIES = 2

        /**
         * M系列
         */
        const val TYPE_M_SERIES = 3

        /**
         * 通用
         */
        const val REGION_DEFAULT = 0

        /**
         * 中国
         */
        const val REGION_RPC = 1

        /**
         * 中国台湾省
         */
        const val REGION_RPC_TAIWAN = 2

        /**
         * 日本
         */
        const val REGION_JAPAN = 3

        /**
         * 韩国
         */
        const val REGION_KOREA = 4

        /**
         * 澳洲
         */
        const val REGION_AUSTRALIA = 5

        /**
         * 美洲
         */
        const val REGION_AMERICA = 6
    }
}
