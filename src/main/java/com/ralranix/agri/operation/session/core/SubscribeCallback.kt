/*
 * Receives each result delivered to a subscribed call.
 */
package com.ralranix.agri.operation.session.core

interface SubscribeCallback<T> {

    fun onReceived(result: T)
}
