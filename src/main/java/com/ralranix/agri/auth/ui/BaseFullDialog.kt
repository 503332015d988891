/*
 * Abstract dialog base in which a subclass supplies only a layout resource through getLayoutId,
 * and onCreateView inflates it as the whole content.
 */
package com.ralranix.agri.auth.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralranix.agri.base.widget.dialog.AbstractFullScreenDialog

/**
 * Full-screen page of the sign-in flow shown as a dialog (register, reset password, country
 * codes): the subclass layout fills the window as is, without the framed dialog background.
 */
abstract class BaseFullDialog : AbstractFullScreenDialog() {

    abstract override fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment adds the returned view itself; the container
        // only lends layout parameters to the root.
        return inflater.inflate(getLayoutId(), container, false)
    }
}
