/*
 * Contract for objects that expose a readable and settable drawable resource ID as a tab icon.
 */
package com.ralranix.agri.rtkbasesetting.widget

import androidx.annotation.DrawableRes

interface ITabIconSupport {
    @get:DrawableRes
    val tabIcon:Int

    fun setTabIcon(@DrawableRes value:Int)
}
