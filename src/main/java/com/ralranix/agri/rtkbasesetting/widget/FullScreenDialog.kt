/*
 * Module-level abstract subtype of AbstractFullScreenDialog that adds no members.
 */
package com.ralranix.agri.rtkbasesetting.widget

import com.ralranix.agri.base.widget.dialog.AbstractFullScreenDialog

abstract class FullScreenDialog : AbstractFullScreenDialog()
