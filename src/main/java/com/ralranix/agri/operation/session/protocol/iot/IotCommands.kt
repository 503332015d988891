/*
 * Factory functions that hand out authentication commands. Both variants produce an IotCommand
 * typed to IotAuthResult and differ only in the payload class they wrap.
 */
package com.ralranix.agri.operation.session.protocol.iot

import com.ralranix.agri.operation.session.link.iot.model.IotAuth
import com.ralranix.agri.operation.session.link.iot.model.IotAuth2
import com.ralranix.agri.operation.session.link.iot.model.IotAuthResult

object IotCommands {

    fun sendAuth(auth: IotAuth): IotCommand<IotAuthResult> {

        return IotAuthCommand(auth)
    }

    fun sendAuth2(auth: IotAuth2): IotCommand<IotAuthResult> {

        return IotAuth2Command(auth)
    }
}
