/*
 * Keeps a registry of units keyed by id in insertion order, and converts values between any two
 * registered units through their scale factors. The first unit registered becomes both the default
 * and the standard unless one is already set, so getDefault returns null until register has run.
 * Lookups by id throw UnitNotExistException instead of returning null.
 */
package com.dorravia.support.unit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The unit manager is resposible for converting values between different units.
 */
//todo UnitManager只负责单位的换算，不负责加载和保存默认单位
public class UnitManager {

    /**
     * Registering an id again replaces the unit but keeps its original position in iteration
     * order.
     */
    private LinkedHashMap<String, Unit> mUnits;
    private Unit mDefaultUnit;
    private Unit mStandardUnit;

    public UnitManager() {
        System.out.println("UnitManager()");
        mUnits = new LinkedHashMap<String, Unit>();
    }

    public Unit getDefault() {
        return mDefaultUnit;
    }

    /**
     * 设置默认使用的单位
     *
     * @param unit 期望使用的默认单位
     */
    public void setDefault(Unit unit) {
        mDefaultUnit = unit;
    }

    /**
     * Unlike setDefault(Unit), this accepts only an id that is currently registered.
     */
    public void setDefault(String unitId) {
        Unit unit = mUnits.get(unitId);
        if (unit == null) {
            throw new UnitNotExistException(unitId);
        }
        mDefaultUnit = unit;
    }

    public void clear() {
        mUnits.clear();
    }

    public void register(Unit unit) {
        mUnits.put(unit.getId(), unit);
        if (mDefaultUnit == null) {
            mDefaultUnit = unit;
        }
        if (mStandardUnit == null) {
            mStandardUnit = unit;
        }
    }

    public void unregister(String unitId) {
        mUnits.remove(unitId);
    }

    public List<Unit> getAll() {
        List<Unit> list = new ArrayList<Unit>();
        for (Map.Entry<String, Unit> entry : mUnits.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    public Unit get(String unitId) {
        Unit unit = mUnits.get(unitId);

        if (unit == null) {
            throw new UnitNotExistException(unitId);
        }
        return unit;
    }

    /**
     * Divides by the source factor to reach the common base, then multiplies by the target factor.
     * With ml at 1.0 and l at 0.001, 1500 ml gives 1500 / 1.0 * 0.001 = 1.5 l.
     */
    public double convert(double value, String from, String to) {
        Unit fromUnit = mUnits.get(from);
        if (fromUnit == null) {
            throw new UnitNotExistException(from);
        }
        Unit toUnit = mUnits.get(to);
        if (toUnit == null) {
            throw new UnitNotExistException(to);
        }
        double v = value / fromUnit.getScaleFactor();
        return v * toUnit.getScaleFactor();
    }
}
