/*
 * Stores problems by id and reports how many are active and which ones, either overall or for one
 * category. put, remove and the readers all synchronize on the repo instance, so no caller sees
 * the map in the middle of a change. The readers skip disabled entries and keep only those whose
 * hasProblem is true.
 */
package com.ralranix.geomatics.survey.component.alarm.model

class ProblemRepo {
    /**
     * The linked map keeps insertion order, so getProblems lists problems in the order their ids
     * were first put; putting an existing id again keeps its place.
     */
    private val mHash = LinkedHashMap<String, Problem>()

    /**
     * 添加Problem
     *
     * @param problem problem
     */
    fun put(problem: Problem) {
        // A problem with the same id replaces the stored one, and a null id throws.
        synchronized(this) { mHash.put(problem.id!!, problem) }
    }

    /**
     * 移除指定Problem
     *
     * @param problem problem
     */
    fun remove(problem: Problem) {
        // Removal matches by id, so any Problem with that id removes the stored entry.
        synchronized(this) { mHash.remove(problem.id) }
    }

    /**
     * 获取所有Problem的数量
     *
     */

    fun getProblemCount(): Int {
        var count = 0
        synchronized(this) {
            for ((_, value) in mHash) {
                val s = value
                if (!s.enabled) {
                    continue
                }
                if (s.hasProblem()) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * 获取指定Category Problem的数量
     *
     * @return int
     */
    fun getProblemCount(type: Int): Int {
        var count = 0
        synchronized(this) {
            // Like the other readers, this loop takes the lock.
            for ((_, value) in mHash) {
                val s = value
                if (!s.enabled) {
                    continue
                }
                if (s.hasProblem() && s.category == type) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * 获取所有的Problem列表
     *
     */
    fun getProblems(): List<Problem> {
        synchronized(this) {
            val strings: MutableList<Problem> = ArrayList()
            for ((_, value) in mHash) {
                val s = value
                if (!s.enabled) {
                    continue
                }
                if (s.hasProblem()) {
                    strings.add(s)
                }
            }
            // The caller gets a new list, so changing it leaves the repo as it was, though the
            // Problem objects in it are the same instances the repo holds.
            return strings
        }
    }

    /**
     * 获取指定Category的Problem列表
     *
     * @param type
     */
    fun getProblems(type: Int): List<Problem> {
        synchronized(this) {
            val strings: MutableList<Problem> = ArrayList()
            for ((_, s) in mHash) {
                if (!s.enabled) {
                    continue
                }
                if (s.hasProblem() && s.category == type) {
                    strings.add(s)
                }
            }
            return strings
        }
    }
}
