/*
 * Holds one shared, nullable IKit that both apply logics use for spoken prompts, and they skip
 * speaking while it is null.
 */
package com.ralranix.agri.rtkbasesetting.logic

import com.ralranix.agri.common.interfaces.IKit

object KitSingle {
    var mainKit: IKit? = null
}
