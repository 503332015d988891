/*
 * Keeps a per-instance registry of units keyed by id in insertion order, with a default unit and
 * conversions between registered units by their factors. The first unit registered becomes default
 * and standard unless one is already set. Id lookups throw UnitNotExistException instead of
 * returning null.
 */
package com.dorravia.support.unit2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of units
 */
public class UnitSet {

    /**
     * Registering an id again replaces the unit while keeping its first position in getAll.
     */
    private LinkedHashMap<String, Unit> units;
    private Unit defaultUnit;
    private Unit standardUnit;

    public UnitSet() {
        System.out.println("UnitManager()");
        units = new LinkedHashMap<String, Unit>();
    }

    public Unit getDefault() {
        return defaultUnit;
    }

    /**
     * Accepts any unit, registered or not, without a check.
     */
    public void setDefault(Unit defaultUnit) {
        this.defaultUnit = defaultUnit;
    }

    public void setDefault(String unitId) {
        Unit unit = units.get(unitId);
        if (unit == null) {
            throw new UnitNotExistException(unitId);
        }
        defaultUnit = unit;
    }

    public void clear() {
        units.clear();
    }

    public void register(Unit unit) {
        units.put(unit.id(), unit);
        if (defaultUnit == null) {
            defaultUnit = unit;
        }
        if (standardUnit == null) {
            standardUnit = unit;
        }
    }

    public void unregister(String unitId) {
        units.remove(unitId);
    }

    /**
     * Returns a new list, so callers can change it without touching the registry.
     */
    public List<Unit> getAll() {
        List<Unit> list = new ArrayList<Unit>();
        for (Map.Entry<String, Unit> entry : units.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    public Unit get(String unitId) {
        Unit unit = units.get(unitId);

        if (unit == null) {
            throw new UnitNotExistException(unitId);
        }
        return unit;
    }

    /**
     * Example with ml at 1.0 and l at 0.001: 2 l becomes 2 / 0.001 * 1.0 = 2000 ml.
     */
    public double convert(double value, String from, String to) {
        Unit fromUnit = units.get(from);
        if (fromUnit == null) {
            throw new UnitNotExistException(from);
        }
        Unit toUnit = units.get(to);
        if (toUnit == null) {
            throw new UnitNotExistException(to);
        }
        double v = value / fromUnit.factor();
        return v * toUnit.factor();
    }
}
