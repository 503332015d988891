/*
 * Defines volume units against the millilitre, which is the factor-1.0 standard, and reads their
 * symbols and names from resources through Units.context on first access.
 */
package com.dorravia.support.unit.base

import com.xa.xdk.R
import com.dorravia.support.unit.Units

object VolumeUnits : UnitSet() {

    var ML: Unit = Unit(
        "ML",
        Units.context.getString(R.string.unit_volume_ml),
        Units.context.getString(R.string.unit_volume_ml_name),
        1.0
    )

    /**
     * Converting 1 L to the standard gives 1 / 0.001 = 1000 mL.
     */
    var L: Unit = Unit(
        "L",
        Units.context.getString(R.string.unit_volume_l),
        Units.context.getString(R.string.unit_volume_l_name),
        0.001
    )

    /**
     * The ids in this set are upper case, unlike the lower-case ids of the other sets.
     */
    val GAL_UK: Unit = Unit(
        "GAL_UK",
        Units.context.getString(R.string.unit_volume_gal_uk),
        Units.context.getString(R.string.unit_volume_gal_uk_name),
        0.00022
    )

    val GAL_US: Unit = Unit(
        "GAL_US",
        Units.context.getString(R.string.unit_volume_gal_us),
        Units.context.getString(R.string.unit_volume_gal_us_name),
        0.0002642
    )
}
