/*
 * Lets a dialog be shown through an optional FragmentManager, returning T.
 */
package com.ralranix.agri.base.widget.dialog

import androidx.fragment.app.FragmentManager

interface IShowDialog<out T> {

    fun show(fragmentManager: FragmentManager?): T
}
