/*
 * Compound unit such as distance per area, converting by handling the numerator and denominator
 * separately with Unit scale factors.
 */
package com.dorravia.support.unit;

public class APerBUnit {
    private Unit mNumeratorUnit;
    private Unit mDenominatorUnit;

    public APerBUnit(Unit numeratorUnit, Unit denominatorUnit) {
        mNumeratorUnit = numeratorUnit;
        mDenominatorUnit = denominatorUnit;
    }

    public String getSymbol() {
        return getNumeratorUnit().getSymbol() + "/" + getDenominatorUnit().getSymbol();
    }

    public Unit getNumeratorUnit() {
        return mNumeratorUnit;
    }

    public void setNumeratorUnit(Unit numeratorUnit) {
        this.mNumeratorUnit = numeratorUnit;
    }

    public Unit getDenominatorUnit() {
        return mDenominatorUnit;
    }

    public void setDenominatorUnit(Unit mDenominatorUnit) {
        this.mDenominatorUnit = mDenominatorUnit;
    }

    /**
     * The numerator converts forward while the denominator converts inversely. For example, 1 m
     * per m² to m per ha: the denominator gives 1 / 1e-4 * 1 = 10000, so 1 m/m² = 10000 m/ha.
     */
    public double convertTo(double value, APerBUnit another) {
        double v = getNumeratorUnit().convertTo(value, another.getNumeratorUnit());
        v = getDenominatorUnit().convertFrom(v, another.getDenominatorUnit());
        return v;
    }

    /**
     * Inverse of convertTo, so 10000 m/ha converted back to m/m² gives 1.
     */
    public double convertFrom(double value, APerBUnit another) {
        double v = getNumeratorUnit().convertFrom(value, another.getNumeratorUnit());
        v = getDenominatorUnit().convertTo(v, another.getDenominatorUnit());
        return v;
    }
}
