/*
 * Describes a sprayer's pump limits and its atomisation levels, each a level paired with a
 * diameter, and turns them into dosage bounds. The SerializedName keys let Gson read and write
 * these fields, and AtomArrays holds the null-tolerant list lookups that the instance methods
 * delegate to. Subclasses supply the tables that map a per-pump flow to the highest allowed level
 * and a level to a pump cap.
 */
package com.xa.xdk.device.spray

import android.util.Log

import com.google.gson.annotations.SerializedName

abstract class SprayProfile {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("atom_levels")
    val atomLevels: MutableList<Atom> = ArrayList<Atom>()

    @SerializedName("pump_max_rate")
    var pumpMaxRate = 700.0

    @SerializedName("pump_start_rate")
    var pumpStartRate = 100.0

    @SerializedName("calibration_rpm")
    var calibrationRPM = 6000

    @SerializedName("coefficient")
    var coefficient = 1.0

    val atomInfoCount: Int
        get() = AtomArrays.count(atomLevels)

    val minLevel: Int
        get() = AtomArrays.getMinLevel(atomLevels)

    val maxLevel: Int
        get() = AtomArrays.getMaxLevel(atomLevels)

    /**
     * With pumpNumber 2, pumpMaxRate 700, coefficient 1, sprayWidth 5 and flightSpeed 5 this gives
     * 2*700/60/25, about 0.93; a speed of 0 or less is taken as 5.
     */
    fun getMaxDosagePerArea(pumpNumber: Int, sprayWidth: Double, flightSpeed: Double): Double {
        val fs = if (flightSpeed <= 0) 5.0 else flightSpeed
        return pumpNumber * pumpMaxRate * coefficient / 60.0 / (sprayWidth * fs)
    }

    /**
     * Inverts the area formula per pump without the speed fallback: 60*5*5*0.93/2 is about 700,
     * back to one pump's rate.
     */
    fun getMaxDosagePerMin(
        dosagePerArea: Double,
        pumpNumber: Int,
        sprayWidth: Double,
        flightSpeed: Double
    ): Double {
        val flow = 60 * sprayWidth * flightSpeed * dosagePerArea / pumpNumber
        Log.d("DEBUG", "单位流速: " + flow)
        return flow
    }

    fun getMinDosagePerArea(pumpNumber: Int, sprayWidth: Double, flightSpeed: Double): Double {
        val fs = if (flightSpeed <= 0) 5.0 else flightSpeed
        return pumpNumber * pumpStartRate * coefficient / 60.0 / (sprayWidth * fs)
    }

    fun getAtomInfoByLevel(sprayAtomLevel: Int): Atom? {
        return AtomArrays.getByLevel(atomLevels, sprayAtomLevel)
    }

    fun getAtomInfo(index: Int): Atom? {
        return AtomArrays.get(atomLevels, index)
    }

    fun indexOfAtomLevel(level: Int): Int {
        return AtomArrays.indexOfLevel(atomLevels, level)
    }

    /**
     * The flow from getMaxDosagePerMin goes to the subclass threshold table to choose a level.
     */
    fun getMaxAtomLevel(dosagePerArea: Double, pumpNumber: Int, sprayWidth: Double, flightSpeed: Double): Int {
        return getMaxAtomLevel(getMaxDosagePerMin(dosagePerArea, pumpNumber, sprayWidth, flightSpeed))
    }

    abstract fun getMaxAtomLevel(maxDosagePerMin: Double): Int

    abstract fun getMaxPumpFromAtomLevel(atomLevel: Int): Double

    abstract fun updateAtomList(maxLevel: Int)

    class Atom(var level: Int, var diameter: Int) {

        companion object {
            var ZERO = Atom(0, 0)
        }
    }

    object AtomArrays {
        /**
         * The index is clamped into range, so with 13 atoms index 20 reads the last and -3 reads
         * the first; null or empty lists give null.
         */
        operator fun get(atomLevels: List<Atom>?, index: Int): Atom? {
            if (atomLevels == null) return null
            return if (count(atomLevels) == 0) null else atomLevels[Math.min(
                Math.max(
                    index,
                    0
                ), count(atomLevels) - 1
            )]
        }

        fun count(atoms: List<Atom>?): Int {
            return atoms?.size ?: 0
        }

        // Falls back to the first index when no atom has the level
        fun indexOfLevel(atoms: List<Atom>?, level: Int): Int {
            // Null or empty lists give -1, unlike the 0 returned when a filled list lacks the
            // level.
            if (atoms == null) return -1
            if (count(atoms) == 0) return -1
            for (i in atoms.indices) {
                if (atoms[i].level == level) return i
            }
            return 0
        }

        fun getByLevel(atomLevels: List<Atom>?, level: Int): Atom? {
            if (atomLevels == null) return null
            for (i in atomLevels.indices) {
                if (atomLevels[i].level == level) return atomLevels[i]
            }
            return null
        }

        /**
         * Starts from the first entry and only lowers to nonzero levels, so levels 3, 0, 1 give 1;
         * null or empty gives 0.
         */
        fun getMinLevel(atomLevels: List<Atom>?): Int {
            if (atomLevels == null || atomLevels.isEmpty()) return 0;
            var min: Int = atomLevels[0].level;
            for (a in atomLevels)
                if (a.level < min && a.level != 0)
                    min = a.level
            return min;
        }

        fun getMaxLevel(atomLevels: List<Atom>?): Int {
            if (atomLevels == null || atomLevels.isEmpty()) return 0;
            var max: Int = atomLevels[0].level;
            for (a in atomLevels)
                if (a.level > max)
                    max = a.level
            return max;
        }
    }
}
