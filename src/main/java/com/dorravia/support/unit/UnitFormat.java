/*
 * Bit flags for Unit.format, combined with |, as in SYMBOL | WHITESPACE.
 */
package com.dorravia.support.unit;

public final class UnitFormat {

    public static final int SYMBOL = 0x1;

    public static final int WHITESPACE = 0x2;
}
