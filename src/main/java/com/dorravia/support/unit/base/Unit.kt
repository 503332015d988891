/*
 * Models one unit as a factor against its set's standard unit, and converts values by dividing out
 * one factor and multiplying in another.
 */
package com.dorravia.support.unit.base

// factor: how many of this unit make up one standard unit of the set
open class Unit(
    val id: String, var symbol: String, var name: String, val factor: Double
) {

    /**
     * Uses the id as the symbol and the name as well, for units without resource labels.
     */
    constructor(id: String, factor: Double) : this(id, id, id, factor)

    fun convertTo(value: Double, toUnit: Unit): Double {
        // For example, 2 km to m is 2 / 0.001 * 1.0 = 2000.
        return value / factor * toUnit.factor
    }

    fun convertFrom(fromValue: Double, fromUnit: Unit): Double {
        return fromValue / fromUnit.factor * factor
    }

    fun convertToStandard(value: Double): Double {
        return value / factor
    }

    fun convertFromStandard(standardValue: Double): Double {
        return standardValue * factor
    }

    override fun toString(): String {
        return "Unit(id='$id', symbol='$symbol', name='$name', factor=$factor)"
    }

    private fun reciprocal(input: Double): Double {
        return 1 / input
    }
}
