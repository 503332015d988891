/*
 * Holds a fixed icon resource and title for one menu row. The enabled flag defaults to true and is
 * set only by the constructor.
 */
package com.ralranix.geomatics.survey.view.menu

class SimpleMenuItem {
    constructor(icon: Int, title: String) {
        this.icon = icon
        this.title = title
    }

    constructor(icon: Int, isEnable: Boolean, title: String) {
        this.icon = icon
        this.title = title
        this.isEnable = isEnable

    }

    val icon: Int
    val title: String
    var isEnable = true
        private set
}
