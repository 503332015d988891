/*
 * Listener called with each IoT message pack.
 */
package com.ralranix.agri.operation.session.core

import com.ralranix.agri.operation.session.protocol.iot.IotMessagePack

interface IotMessagePackListener {

    fun onMessage(message: IotMessagePack)
}
