/*
 * Declares one no-argument dispose method, inherited by IMap and others.
 */
package com.ralranix.agri.map.core

interface IDispose {
    fun dispose()
}
