/*
 * Read request command built on XLinkHSCommand with the SYM_READ start byte, adding a from field
 * that toString reports.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack.Companion.SYM_READ
import java.lang.reflect.Type

class XLinkHSReadCommand<RESULT : Any>(returnType: Type) : XLinkHSCommand<RESULT>(SYM_READ, returnType) {
    var from: Int = 0

    override fun toString(): String {
        return "XLinkHSReadCommand(from=$from, address=$address, cloumns=$length, payload=$payload)"
    }



}
