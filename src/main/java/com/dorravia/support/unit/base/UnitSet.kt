package com.dorravia.support.unit.base

open class UnitSet {
    // Collects, via reflection, every Unit returned by a getter declared on the concrete set
    fun list(): List<Unit> {
        // Properties compile to getters, so every val or var of type Unit is found. Order follows
        // reflection, not declaration.
        return this.javaClass.declaredMethods.filter { method ->
            method.returnType == Unit::class.java
        }.map { method ->
            return@map method.invoke(this) as Unit
        }
    }
}
