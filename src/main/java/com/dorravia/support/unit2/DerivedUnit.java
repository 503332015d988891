/*
 * Builds a unit whose factor is unitA's factor divided by unitB's; CM over M gives 100 / 1 = 100.
 */
package com.dorravia.support.unit2;

public class DerivedUnit extends Unit {

    private final Unit unitA;
    private final Unit unitB;

    public DerivedUnit(String id, String name, Unit unitA, Unit unitB, String symbol, Unit standard) {
        super(id, name, symbol, unitA.factor() / unitB.factor(), standard);
        this.unitA = unitA;
        this.unitB = unitB;
    }

    /**
     * The default symbol joins both symbols with a slash, as they stand at construction.
     */
    public DerivedUnit(String id, String name, Unit unitA, Unit unitB, Unit standard) {
        this(id, name, unitA, unitB, unitA.symbol() + "/" + unitB.symbol(), standard);
    }
}
