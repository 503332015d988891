/*
 * Describes a unit by id, display name, symbol and a factor relative to its standard unit, and
 * creates UnitConverter objects that move values between units. A unit given no standard becomes
 * its own standard, so standard() never returns null. Each unit lazily builds and caches its own
 * number format.
 */
package com.dorravia.support.unit2;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The unit
 */
//todo 单位需要支持公式
public class Unit {

    /**
     * 仅仅定义单位，仅仅关注缩放比例，不应考虑单位之间的关系
     */
    private String symbol;
    private String name;       //名称（国际化）
    private String id;         //名称键值
    /**
     * How many of this unit equal one of its standard; conversions divide by the source factor and
     * multiply by the target's.
     */
    private double factor;
    private Unit standard;   //对应的标准单位
    private Unit next;

    private NumberFormat numberFormat;

    public Unit(String id, String name, String symbol, double factor, Unit standard) {
        this.id = id;
        this.name = name;
        this.symbol = symbol;
        this.factor = factor;
        this.standard = standard == null ? this : standard;
    }

    /**
     * 生成可转换单位
     */
    public UnitConverter of(double value, Unit valueUnit) {
        // The result converts value, expressed in valueUnit, into this unit.
        if (valueUnit == null) {
            throw new NullPointerException("valueUnit is null");
        }
        return new UnitConverter(value, valueUnit, this);
    }

    public UnitConverter of(double value) {
        return of(value, this);
    }

    /**
     * Treats value as being in the standard unit; for a standard unit this equals of(value).
     */
    public UnitConverter ofStandard(double value) {
        return new UnitConverter(value, standard, this);
    }

    /**
     * 获取单位名称
     */
    public String name() {
        return name;
    }

    public Unit setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * 获取单位ID
     */
    public String id() {
        return id;
    }

    /**
     * 获取单位和标准单位的换算比率
     */
    public double factor() {
        return factor;
    }

    /**
     * 获取单位符号
     */
    public String symbol() {
        return symbol;
    }

    public Unit setSymbol(String symbol) {
        // Null becomes an empty string, while setName and the constructor store null as given.
        this.symbol = symbol == null ? "" : symbol;
        return this;
    }

    public Unit standard() {
        return standard;
    }

    public void setStandard(Unit standard) {
        this.standard = standard == null ? this : standard;
    }

    public Unit next() {
        return next;
    }

    public Unit next(Unit unit) {
        next = unit;
        return this;
    }

    public NumberFormat getNumberFormat() {
        // Built on first use with grouping off and the fraction-digit limit from the shared
        // setting; setting null makes the next call rebuild it.
        if (numberFormat == null) {
            numberFormat = DecimalFormat.getNumberInstance();
            numberFormat.setGroupingUsed(false);
            numberFormat.setMaximumFractionDigits(com.dorravia.support.unit.Unit.GlobalSettings.FORMAT_MAXIMUM_FRACTION_DIGITS);
        }
        return numberFormat;
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }
}
