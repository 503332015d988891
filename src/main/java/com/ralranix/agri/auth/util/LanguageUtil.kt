/*
 * Scans strings one char at a time. isChinese returns true at the first char in U+4E00..U+9FA5.
 * containsEmoji counts any UTF-16 unit outside the listed ranges, plus U+263A and U+FE0F, as
 * emoji. Every unit that is checked is logged.
 */
package com.ralranix.agri.auth.util

import android.util.Log

object LanguageUtil {

    /**
     * 是否包含中文
     */
    fun isChinese(str: String): Boolean {
        val chars = str.toCharArray()
        for (ele in chars) {
            if (isChineseChar(ele))
                return true
        }
        return false
    }

    /**
     * 是否有emoji
     * */
    fun containsEmoji(source: String): Boolean {
        val len = source.length
        for (i in 0 until len) {
            // The scan uses UTF-16 units, so an emoji such as U+1F600 arrives as surrogate halves
            // in 0xD800..0xDFFF, which fall outside every range and return true.
            val codePoint = source[i].toInt()
            if (!isEmojiCharacter(codePoint)) {
                //如果不能匹配，则该字符是Emoji表情
                return true
            } else if (source[i] == '\u263a' || source[i] == '\ufe0f') {
                return true
            }
        }
        return false

    }

    /**
     * Returns true for units inside the allowed ranges, which are the units not counted as emoji.
     */
    private fun isEmojiCharacter(codePoint: Int): Boolean {
        Log.d("TAG", "code $codePoint")
        return codePoint == 0x0 || codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD || codePoint in 0x20..0xD7FF ||
                codePoint in 0xE000..0xFFFD || codePoint in 0x10000..0x10FFFF
    }

    private fun isChineseChar(c: Char): Boolean {
        return c in '\u4e00'..'\u9fa5' // 根据字节码判断
    }
}
