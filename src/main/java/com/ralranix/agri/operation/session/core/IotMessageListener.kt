/*
 * Listener called with each IoT message result.
 */
package com.ralranix.agri.operation.session.core

import com.ralranix.agri.operation.session.link.iot.model.IotMessageResult

interface IotMessageListener {
    fun onMessage(message: IotMessageResult)
}
