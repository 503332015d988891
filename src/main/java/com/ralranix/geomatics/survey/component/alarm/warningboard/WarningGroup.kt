/*
 * Holds the warnings of one group, keyed by warning key in insertion order, plus cacheList, an
 * indexable copy of the map values for the adapter. Every successful put or remove rebuilds the
 * cache, so the two stay in the same order.
 */
package com.ralranix.geomatics.survey.component.alarm.warningboard

import timber.log.Timber

class WarningGroup(var id: Int, var title: String) {

    /**
     * 是否显示
     */
    var visible: Boolean = true

    /**
     * 警告列表
     */
    val hash = LinkedHashMap<String, Warning>()

    /**
     * 缓存
     */
    val cacheList = arrayListOf<Warning>()

    /**
     * A null key is ignored. Reusing a key replaces the value but keeps its slot: put A, put B,
     * put A again gives cache order [A, B].
     */
    fun put(warning: Warning) {
        if (warning.key != null) {
            hash[warning.key!!] = warning
            updateCache()

            Timber.d("put warning: ${warning.key!!}")
        }
    }

    fun remove(warning: Warning) {
        warning.key?.let { remove(it) }
    }

    fun remove(key: String) {
        if (hash.containsKey(key)) {
            hash.remove(key)
            updateCache()

            Timber.d("remove warning: $key")
        }
    }

    /**
     * Rebuilds the whole list from the map each time, in the map's insertion order.
     */
    fun updateCache() {
        cacheList.clear()

        hash.entries.forEach { map ->
            val warning = map.value
            cacheList.add(warning)
        }
    }

    /**
     * Matches by key against the cache; returns -1 when the key is null or absent.
     */
    fun indexOf(warning: Warning): Int {
        if (warning.key == null) return -1
        cacheList.forEachIndexed { index, iWarning ->
            if (iWarning.key!! == warning.key)
                return index
        }

        return -1
    }

    /**
     * Returns the live cacheList, so its contents change on the next put or remove.
     */
    fun getItems(): List<Warning> {
        return cacheList
    }
}
