/*
 * Describes one measurement unit by its id, display symbol, name and scale factor, which gives how
 * many of this unit equal one base unit of its category. Conversions divide by one factor and
 * multiply by the other. The format methods render numbers with an optional symbol and lazily
 * build a per-unit NumberFormat, kept for later calls, when none is supplied.
 */
package com.dorravia.support.unit;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Unit {

    private String mId;

    private String mSymbol;

    private String mName;

    /**
     * Units per base unit; the base unit of a category has 1.
     */
    private double mScaleFactor;

    /**
     * Reciprocal of the scale factor, that is, base units per one of this unit; a zero scale
     * factor yields Infinity.
     */
    private double mStandardizationFactor;

    private NumberFormat mNumberFormat;

    public Unit(String id, double scaleFactor) {
        this(id, null, null, scaleFactor, null);
    }

    public Unit(String id, String symbol, String name, double scaleFactor) {
        this(id, symbol, name, scaleFactor, null);
    }

    public Unit(String id, String symbol, String name, double scaleFactor, NumberFormat numberFormat) {
        mId = id;
        mSymbol = symbol;
        mName = name;
        mScaleFactor = scaleFactor;
        mStandardizationFactor = reciprocal(mScaleFactor);
        mNumberFormat = numberFormat;
    }

    @Override
    public String toString() {
        return "Unit{" +
                "Id='" + mId + '\'' +
                ", Symbol='" + mSymbol + '\'' +
                ", Name='" + mName + '\'' +
                ", ScaleFactor=" + mScaleFactor +
                ", StandardizationFactor=" + mStandardizationFactor +
                '}';
    }

    public String getSymbol() {
        return mSymbol;
    }

    public void setSymbol(String symbol) {
        this.mSymbol = symbol;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getId() {
        return mId;
    }

    public double getStandardizationFactor() {
        return mStandardizationFactor;
    }

    public double getScaleFactor() {
        return mScaleFactor;
    }

    /**
     * Goes through the base unit, so 500 cm to m is 500 / 100 * 1 = 5.
     */
    public double convertTo(double value, Unit another) {
        return value / getScaleFactor() * another.getScaleFactor();
    }

    /**
     * Reverse direction of convertTo: the value is in another, and the result is in this unit.
     */
    public double convertFrom(double value, Unit another) {
        return value / another.getScaleFactor() * getScaleFactor();
    }

    public double convertToStandard(double value) {
        return value / getScaleFactor();
    }

    public double convertFromStandard(double value) {
        return value * getScaleFactor();
    }

    public String format(Number value) {
        // The symbol is always appended, and the space between depends on the global flag, read at
        // each call.
        return format(value, null, GlobalSettings.FORMAT_WHITESPACE_BETWEEN_SYMBOL ? UnitFormat.SYMBOL | UnitFormat.WHITESPACE : UnitFormat.SYMBOL);
    }

    public String formatWithoutSymbol(Number value) {
        return format(value, null, 0x0);
    }

    public String format(Number value, int unitFormat) {
        return format(value, null, unitFormat);
    }

    public String format(Number value, NumberFormat format, int unitFormat) {
        if (format == null) {
            if (mNumberFormat == null) {
                // Built once, on first use, with the device locale, no grouping and the fraction
                // limit read at that moment. Later changes to GlobalSettings therefore do not
                // reach an existing format. With the default limit of 1, 12.345 formats as 12.3.
                mNumberFormat = DecimalFormat.getNumberInstance();
                mNumberFormat.setGroupingUsed(false);
                mNumberFormat.setMaximumFractionDigits(GlobalSettings.FORMAT_MAXIMUM_FRACTION_DIGITS);
            }
            format = mNumberFormat;
        }
        // The flags are bit tests, and WHITESPACE matters only when SYMBOL is also set.
        if ((unitFormat & UnitFormat.SYMBOL) == UnitFormat.SYMBOL) {
            if ((unitFormat & UnitFormat.WHITESPACE) == UnitFormat.WHITESPACE) {
                return format.format(value) + " " + getSymbol();
            }
            return format.format(value) + getSymbol();
        }
        return format.format(value);
    }

    /**
     * The input is in base units, so KM.formatFromStandard(1500) formats 1.5 followed by the km
     * symbol.
     */
    public String formatFromStandard(Number unitNum) {
        double v = unitNum.doubleValue() * getScaleFactor();
        return format(v);
    }


    public String formatFromStandardWithoutSymbol(Number unitNum) {
        double v = unitNum.doubleValue() * getScaleFactor();
        return formatWithoutSymbol(v);
    }

    public String formatFromStandard(Number unitNum, int unitFormat) {
        double v = unitNum.doubleValue() * getScaleFactor();
        return format(v, null, unitFormat);
    }

    public String formatFromStandard(Number unitNum, NumberFormat format, int unitFormat) {
        double v = unitNum.doubleValue() * getScaleFactor();
        return format(v, format, unitFormat);
    }

    public NumberFormat getNumberFormat() {
        return mNumberFormat;
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        mNumberFormat = numberFormat;
    }

    private static double reciprocal(double v) {
        return 1. / v;
    }

    /**
     * Process-wide formatting switches shared by all units.
     */
    public static class GlobalSettings {
        public static boolean FORMAT_WHITESPACE_BETWEEN_SYMBOL = false;

        public static int FORMAT_MAXIMUM_FRACTION_DIGITS = 1;
    }
}
