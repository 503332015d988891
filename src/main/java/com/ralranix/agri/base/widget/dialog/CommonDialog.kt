/*
 * Adds a chaining show to BaseDialog. It uses the class's simple name as the fragment tag, ignores
 * IllegalStateException thrown when showing at a bad time, and returns the dialog cast to T.
 */
package com.ralranix.agri.base.widget.dialog

import androidx.fragment.app.FragmentManager

//Dialog的基类
abstract class CommonDialog<out T> : BaseDialog() , IShowDialog<T> {
    override fun show(fragmentManager: FragmentManager?): T {
        if(fragmentManager != null) {
            try {
                show(fragmentManager, javaClass.simpleName)
            } catch (e: java.lang.IllegalStateException) {
                // 忽略
            }
        }
        // This is an unchecked cast, and the dialog is returned even when fragmentManager is null
        // and nothing was shown.
        return this as T
    }
}
