/*
 * Sets up the profile named Spray Profile 2020 with an 1800 pump rate, 7500 calibration RPM and
 * the same thirteen atom levels as SprayProfile2019.
 */
package com.xa.xdk.device.spray

open class SprayProfile2020 : SprayProfile() {
    init {
        name = "Spray Profile 2020"
        pumpMaxRate = 1800.0
        pumpStartRate = 100.0
        coefficient = 1.0
        calibrationRPM = 7500
        atomLevels.add(Atom(1, 555))
        atomLevels.add(Atom(2, 285))
        atomLevels.add(Atom(3, 200))
        atomLevels.add(Atom(4, 165))
        atomLevels.add(Atom(5, 150))
        atomLevels.add(Atom(6, 135))
        atomLevels.add(Atom(7, 125))
        atomLevels.add(Atom(8, 120))
        atomLevels.add(Atom(9, 115))
        atomLevels.add(Atom(10, 110))
        atomLevels.add(Atom(11, 105))
        atomLevels.add(Atom(12, 100))
        atomLevels.add(Atom(13, 95))
    }

    /**
     * Only levels above 13 reach the 1800 pumpMaxRate; level 9 or below is capped at 1300, 12 or
     * 13 at 800.
     */
    override fun getMaxPumpFromAtomLevel(atomLevel: Int): Double {
        return if (atomLevel <= 9) {
            1300.0
        } else if (atomLevel <= 10) {
            1100.0
        } else if (atomLevel <= 11) {
            1000.0
        } else if (atomLevel <= 13) {
            800.0
        } else {
            pumpMaxRate
        }
    }

    /**
     * Clears and refills the list, so callers holding atomLevels see the change; maxLevel 12 keeps
     * levels 1 to 12, and 13 or more keeps all.
     */
    override fun updateAtomList(maxLevel: Int) {
        atomLevels.clear()
        atomLevels.add(Atom(1, 555))
        atomLevels.add(Atom(2, 285))
        atomLevels.add(Atom(3, 200))
        atomLevels.add(Atom(4, 165))
        atomLevels.add(Atom(5, 150))
        atomLevels.add(Atom(6, 135))
        atomLevels.add(Atom(7, 125))
        atomLevels.add(Atom(8, 120))
        if (maxLevel >= 9) atomLevels.add(Atom(9, 115))
        if (maxLevel >= 10) atomLevels.add(Atom(10, 110))
        if (maxLevel >= 11) atomLevels.add(Atom(11, 105))
        if (maxLevel >= 12) atomLevels.add(Atom(12, 100))
        if (maxLevel >= 13) atomLevels.add(Atom(13, 95))
    }

    /**
     * Thresholds match SprayProfile2019: a flow of 1150 gives 9, 850 gives 11 and anything from
     * 1300 up gives 8, even though pumpMaxRate is higher.
     */
    override fun getMaxAtomLevel(maxDosagePerMin: Double): Int {
        return when {
            maxDosagePerMin < 400 -> 13
            maxDosagePerMin < 600 -> 13
            maxDosagePerMin < 800 -> 13
            maxDosagePerMin < 1000 -> 11
            maxDosagePerMin < 1100 -> 10
            maxDosagePerMin < 1200 -> 9
            maxDosagePerMin < 1300 -> 9
            else -> 8
        }
    }
}
