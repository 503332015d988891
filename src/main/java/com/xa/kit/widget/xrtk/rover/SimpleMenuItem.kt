/*
 * Menu entry with an icon resource id, a title and an enabled flag fixed at construction, true by
 * default.
 */
package com.xa.kit.widget.xrtk.rover

class SimpleMenuItem(private val iconResId: Int, val title: String) {
    var isEnable: Boolean = true
        private set

    val icon: Int
        get() = iconResId

    constructor(resId: Int, isEnable: Boolean, title: String) : this(resId, title) {
        this.isEnable = isEnable
    }
}
