/*
 * Listener for pushed IoT messages; the message may be null.
 */
package com.ralranix.agri.operation.session.core

import com.ralranix.agri.operation.session.link.iot.model.IotMessageResult

interface OnReceivedIotMessagePushListener {
    fun onReceiveIotMessagePush(message: IotMessageResult?)
}
