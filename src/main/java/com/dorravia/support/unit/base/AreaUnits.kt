/*
 * Defines area units as factors relative to the square metre, which is the set's standard with
 * factor 1.0. Each unit's symbol and display name are read from string resources through
 * Units.context when the object is first accessed, so Units.init must already have run.
 * Conversions go through Unit's methods, which divide by one factor and multiply by another.
 */
package com.dorravia.support.unit.base

import com.xa.xdk.R
import com.dorravia.support.unit.Units

object AreaUnits : UnitSet() {

    val M2: Unit = Unit(
        "m2",
        Units.context.getString(R.string.unit_area_m2),
        Units.context.getString(R.string.unit_area_m2_name),
        1.0
    )

    val KM2: Unit = Unit(
        "km2",
        Units.context.getString(R.string.unit_area_km2),
        Units.context.getString(R.string.unit_area_km2_name),
        1e-6
    )

    /**
     * Converting 1 mu to the standard gives 1 / 0.0015 ≈ 666.67 m2.
     */
    val MU: Unit = Unit(
        "mu",
        Units.context.getString(R.string.unit_area_mu),
        Units.context.getString(R.string.unit_area_mu_name),
        0.0015
    )

    /**
     * Converting 1 ha to the standard gives 1 / 0.0001 = 10000 m2.
     */
    val HA: Unit = Unit(
        "ha",
        Units.context.getString(R.string.unit_area_ha),
        Units.context.getString(R.string.unit_area_ha_name),
        0.0001
    )

    val ARE: Unit = Unit(
        "are",
        Units.context.getString(R.string.unit_area_are),
        Units.context.getString(R.string.unit_area_are_name),
        0.01
    )

    val FT2: Unit = Unit(
        "ft2",
        Units.context.getString(R.string.unit_area_ft2),
        Units.context.getString(R.string.unit_area_ft2_name),
        10.7639104
    )

    val MI2: Unit = Unit(
        "mi2",
        Units.context.getString(R.string.unit_area_mi2),
        Units.context.getString(R.string.unit_area_mi2_name),
        3.861e-7
    )

    val ACRE: Unit = Unit(
        "acre",
        Units.context.getString(R.string.unit_area_acre),
        Units.context.getString(R.string.unit_area_acre_name),
        0.0002471
    )
}
