/*
 * Holds an icon id, a title and an enable flag that only the constructors can set; the
 * two-argument form enables the item.
 */
package com.ralranix.geo.xstation.model

class SimpleMenuItem {
    val icon: Int

    val title: String

    var isEnable: Boolean
        private set

    constructor(icon: Int, title: String) {
        this.icon = icon
        this.title = title
        this.isEnable = true
    }

    constructor(icon: Int, enable:Boolean, title: String) : this(icon, title) {
        this.isEnable = enable
    }
}
