/*
 * Named object registry kept in insertion order, read back with a caller-chosen type.
 */
package com.ralranix.agri.common

import java.util.LinkedHashMap

class ObjectRegister {

    private val objects = LinkedHashMap<String, Any>()

    @Synchronized
    fun set(name: String, obj: Any) {
        objects[name] = obj
    }

    @Synchronized
    fun remove(name: String) {
        objects.remove(name)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(name: String): T? {
        // The containsKey check makes null mean an absent name; the cast is unchecked, so a wrong
        // T fails where the caller uses the value.
        if (!objects.containsKey(name))
            return null
        return objects[name] as T
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getOrDefault(name: String, defaultValue: T) :T{
        if (!objects.containsKey(name))
            return defaultValue
        return objects[name] as T
    }

    fun list() = objects.toList()
}
