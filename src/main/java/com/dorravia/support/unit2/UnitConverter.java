/*
 * Holds a value in a source unit plus a target unit. It computes the converted number on demand
 * and formats it with the target's number format and symbol.
 */
package com.dorravia.support.unit2;

import java.text.FieldPosition;
import java.text.NumberFormat;

public class UnitConverter {

    private double value;
    private Unit from, to;

    UnitConverter(double value, Unit from, Unit to) {
        this.value = value;
        this.from = from;
        this.to = to;
    }

    /**
     * Returns a new converter for another target and leaves this one unchanged, whereas setValue
     * mutates this one.
     */
    public UnitConverter convert(Unit unit) {
        return new UnitConverter(value, from, unit);
    }

    public double value() {
        // Example: 10 m/s to km/h gives 10 / 1 * 3.6 = 36.
        return value / from.factor() * to.factor();
    }

    public String string() {
        return to.getNumberFormat().format(value());
    }

    public String string(NumberFormat numberFormat) {
        NumberFormat f = numberFormat == null ? to.getNumberFormat() : numberFormat;
        return f.format(value());
    }

    public String format() {
        return format(to.getNumberFormat(), false);
    }

    public String format(NumberFormat numberFormat, boolean useSpace) {
        NumberFormat f = numberFormat == null ? to.getNumberFormat() : numberFormat;
        // The output is the formatted number, a single space, then the target symbol, as in "36
        // km/h".
        return f.format(value(), new StringBuffer(), new FieldPosition(0))
                .append(" ").append(to.symbol())
                .toString();
    }

    public UnitConverter setValue(double value) {
        this.value = value;
        return this;
    }
}
