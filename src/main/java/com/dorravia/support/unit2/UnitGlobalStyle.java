/*
 * Mutable global formatting switches, read and written statically by any caller.
 */
package com.dorravia.support.unit2;

public class UnitGlobalStyle {

    public static int FORMAT_MAXIMUM_FRACTION_DIGITS = 1;
    //单位和数值之间是否空格，用于数值和单位连写，中/日/韩无需空格，英语需要空格
    public static boolean FORMAT_WHITESPACE_BETWEEN_SYMBOL = false;

}
