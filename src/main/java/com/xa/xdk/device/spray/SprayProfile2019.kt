/*
 * Sets up the profile named Spray Profile 2019 with a 1400 pump rate, 7500 calibration RPM and
 * thirteen atom levels whose diameters fall from 555 to 95.
 */
package com.xa.xdk.device.spray

open class SprayProfile2019 : SprayProfile() {
    init {
        name = "Spray Profile 2019"
        pumpMaxRate = 1400.0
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
     * Caps fall as the level rises: levels up to 9 get 1300, 10 gets 1100, 11 gets 1000, 12 and 13
     * get 800, and higher levels the full pumpMaxRate.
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
     * Levels 1 to 8 are always rebuilt; maxLevel 10 keeps levels 1 to 10, and any value below 9
     * leaves just eight.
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
     * Any flow under 800 allows level 13; 950 gives 11, 1050 gives 10, 1250 gives 9 and 1300 or
     * more gives 8.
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
