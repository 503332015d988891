/*
 * Defines speed units relative to metres per second, and their labels are loaded from resources
 * when the object is first initialized.
 */
package com.dorravia.support.unit.base

import com.xa.xdk.R
import com.dorravia.support.unit.Units

object SpeedUnits : UnitSet() {

    var MPS: Unit = Unit(
        "mps",
        Units.context.getString(R.string.unit_speed_mps),
        Units.context.getString(R.string.unit_speed_mps_name),
        1.0
    )

    /**
     * Converting 10 m/s gives 10 / 1.0 * 3.6 = 36 km/h.
     */
    var KMPH: Unit = Unit(
        "kmph",
        Units.context.getString(R.string.unit_speed_kmph),
        Units.context.getString(R.string.unit_speed_kmph_name),
        3.6
    )
}
