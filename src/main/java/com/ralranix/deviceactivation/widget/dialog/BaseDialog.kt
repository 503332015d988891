package com.ralranix.deviceactivation.widget.dialog

import android.content.Context
import androidx.appcompat.app.AppCompatDialog

/**
 * The common parent of the module's dialogs: an AppCompat dialog shown with the given theme.
 */
open class BaseDialog(context: Context, theme: Int) : AppCompatDialog(context, theme)
