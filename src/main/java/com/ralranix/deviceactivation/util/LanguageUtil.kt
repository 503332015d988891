/*
 * Scans strings one character at a time to detect Chinese ideographs or emoji characters.
 */
package com.ralranix.deviceactivation.util

import android.util.Log

/**
 * des:语言处理工具类
 */

object LanguageUtil {
    /**
     * 判断字符串中是否包含中文
     * @param str
     * 待校验字符串
     * @return 是否为中文
     * @warn 不能校验是否为中文标点符号
     */
    fun isChinese(str: String): Boolean {
        val cs = str.toCharArray()
        for (c in cs) {
            // True as soon as one character matches, so an empty string gives false.
            if (isChineseChar(c)) {
                return true
            }
        }
        return false
    }

    /**
     * 是否包含Emoji
     */
    fun containsEmoji(source: String): Boolean {
        val len = source.length
        // Each UTF-16 unit is checked on its own, so a supplementary code point arrives as
        // surrogate halves 0xD800–0xDFFF, which lie outside every allowed range and count as
        // emoji.
        for (i in 0 until len) {
            val codePoint = source[i]
            if (!isEmojiCharacter(codePoint.toInt())) { //如果不能匹配,则该字符是Emoji表情
                return true
            }
            if(codePoint == 0x263A.toChar() || codePoint == 0xFE0F.toChar()){
                return true
            }
        }
        return false
    }
    private fun isEmojiCharacter(codePoint: Int): Boolean { //当且仅当某个字符不在下面范围内的就是表情
        // Logs every character checked.
        Log.d("TAG","code $codePoint")
        return (codePoint == 0x0 || codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD || codePoint in 0x20..0xD7FF || codePoint in 0xE000..0xFFFD || codePoint in 0x10000..0x10FFFF)
    }
    private fun isChineseChar(c: Char): Boolean {
        // The CJK unified ideograph block U+4E00 to U+9FA5, which holds no punctuation.
        return c in '\u4E00'..'\u9FA5'
    }
}
