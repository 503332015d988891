/*
 * Write request command built on XLinkHSCommand with the SYM_WRITE start byte, adding an integer
 * isSave field that toString reports.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack.Companion.SYM_WRITE
import java.lang.reflect.Type

class XLinkHSWriteCommand<RESULT: Any>(returnType: Type) : XLinkHSCommand<RESULT>(SYM_WRITE, returnType) {

    var isSave = 0

    override fun toString(): String {
        return "XLinkHSWriteCommand(isSave=$isSave, address=$address, cloumns=$length, payload=$payload)"
    }

}
