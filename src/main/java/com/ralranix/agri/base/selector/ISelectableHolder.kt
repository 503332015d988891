/*
 * Contract for an item that tracks selectable and activated flags and reports its position.
 */
package com.ralranix.agri.base.selector

interface ISelectableHolder {

    fun isSelectable(): Boolean

    fun setSelectable(selectable: Boolean)

    fun isActivated(): Boolean

    fun setActivated(activated: Boolean)

    fun getPosition(): Int
}
