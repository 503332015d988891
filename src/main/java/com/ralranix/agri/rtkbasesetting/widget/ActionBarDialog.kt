/*
 * Gives this module its own abstract subtype of ActionBarFullScreenDialog, adding no members.
 */
package com.ralranix.agri.rtkbasesetting.widget

import com.ralranix.agri.base.widget.dialog.ActionBarFullScreenDialog

abstract class ActionBarDialog : ActionBarFullScreenDialog()
