/*
 * Contract for a map overlay with a string id, visibility flag and lifecycle calls.
 */
package com.ralranix.agri.map.core.overlay

interface IMapOverlay {
    var id: String
    var isVisible: Boolean
    fun invalidate()
    fun dispose()
    fun remove()
}
