/*
 * Keeps the latest module list from the controller and when it arrived. The list is replaced
 * whole, never merged, and counts as expired 60 seconds after the last update, or at once after
 * invalidate.
 */
package com.ralranix.agri.common.device.rc

class RCModuleManager {
    /**
     * Volatile so a list swapped in on one thread is seen by readers on others.
     */
    @Volatile
    private var modules: List<RCModule> = ArrayList()
    var lastUpdateTime: Long = 0
    private val expiredPeriod: Long = (60 * 1000).toLong()

    val all: List<RCModule>
        get() = modules

    fun update(modules: List<RCModule>?) {
        // A null report is ignored, keeping the previous list and its timestamp.
        if (modules == null) {
            return
        }
        this.modules = modules
        lastUpdateTime = System.currentTimeMillis()
    }

    fun isExpired(): Boolean {
        return System.currentTimeMillis() - lastUpdateTime > expiredPeriod
    }

    fun invalidate() {
        lastUpdateTime = 0
    }

    fun contain(type: Int): Boolean {
        for (module in all) {
            if (module.type == type) return true
        }
        return false
    }

    fun find(type: Int): RCModule? {
        return all.firstOrNull { it.type == type }
    }

    @Throws(RuntimeException::class)
    fun isOnline(moduleType: Int): Boolean {
        return find(moduleType) != null
    }

    @Throws(RuntimeException::class)
    fun checkSoftwareVersion(type: Int, requiredFirmware: Long): Boolean {
        val module = find(type)
        // A missing module fails the check, as does an older version.
        return module != null && module.softwareVersion >= requiredFirmware
    }
}
