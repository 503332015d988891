/*
 * Lets a tab fragment expose a drawable resource id for its tab icon.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

import androidx.annotation.DrawableRes

interface ITabFragment {
    @get:DrawableRes
    val tabIcon: Int
}
