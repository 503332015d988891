/*
 * Holds the settings for one link: port name, baud rate, channel, network id, local and remote
 * address bytes and two on/off flags, with defaults set at construction.
 */
package com.ralranix.agri.operation.session.link.dt

open class DTLinkOption {

    var portName = "/dev/ttyHSL0"
    var baudRate = 115200
    var channel = 0
    var networkId = 0
    var local: ByteArray? = null
    var remote: ByteArray? = null
    var sendBreak = true
    var powerControl = true

    /**
     * Each setter assigns one field and returns this, so calls chain, e.g.
     * DTLinkOption().setBaudRate(9600).channel(2).
     */
    fun setPortName(portName: String) = this.apply { this.portName = portName }

    fun setBaudRate(baudRate: Int) = this.apply { this.baudRate = baudRate }

    fun channel(channel: Int) = this.apply { this.channel = channel }

    fun networkId(networkId: Int) = this.apply { this.networkId = networkId }

    fun local(local: ByteArray) = this.apply { this.local = local }

    fun remote(remote: ByteArray) = this.apply { this.remote = remote }

    fun sendBreak(enabled: Boolean) = this.apply { this.sendBreak = enabled }

    fun powerControl(enabled: Boolean) = this.apply { this.powerControl = enabled }
}
