/*
 * Lists length units by how many of each make one metre, and the metre carries factor 1.0. Labels
 * come from string resources via Units.context when the object is first accessed, so Units.init
 * has to run before that. The properties are var, so if a unit is reassigned, later conversions
 * and list() see the new one.
 */
package com.dorravia.support.unit.base

import com.xa.xdk.R
import com.dorravia.support.unit.Units

object LengthUnits : UnitSet() {

    var M: Unit = Unit(
        "m",
        Units.context.getString(R.string.unit_length_m),
        Units.context.getString(R.string.unit_length_m_name),
        1.0
    )

    var CM: Unit = Unit(
        "cm",
        Units.context.getString(R.string.unit_length_cm),
        Units.context.getString(R.string.unit_length_cm_name),
        100.0
    )

    var DM: Unit = Unit(
        "dm",
        Units.context.getString(R.string.unit_length_dm),
        Units.context.getString(R.string.unit_length_dm_name),
        10.0
    )

    var KM: Unit = Unit(
        "km",
        Units.context.getString(R.string.unit_length_km),
        Units.context.getString(R.string.unit_length_km_name),
        0.001
    )

    /**
     * Converting 3 ft to metres gives 3 / 3.2808399 ≈ 0.914.
     */
    var FT: Unit = Unit(
        "ft",
        Units.context.getString(R.string.unit_length_ft),
        Units.context.getString(R.string.unit_length_ft_name),
        3.2808399
    )

    var YD: Unit = Unit(
        "yd",
        Units.context.getString(R.string.unit_length_yd),
        Units.context.getString(R.string.unit_length_yd_name),
        1.0936133
    )
}
