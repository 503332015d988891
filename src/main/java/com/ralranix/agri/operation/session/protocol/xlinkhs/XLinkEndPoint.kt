/*
 * Extends a mesh address with the version, data type, port, packet type and hardware channel
 * settings of one endpoint. It exposes the raw address bytes through IEndPoint.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.core.IEndPoint

open class XLinkEndPoint : MeshAddress, IEndPoint {
    var dataType = 0
    var version = 1

    /**
     * 目标端口
     */
    var toPort = 1

    /**
     * 自己的端口
     */
    var fromPort = 2

    /**
     * 打包类型
     */
    var packetType = 0

    /**
     * 硬件通道, XLinkHSPack.hwPort(2, 1)
     */
    var hwPort = XLinkHSPack.hwPort(2, 1)

    /**
     * 目标本地接口
     */
    var localPort = 0

    constructor(addressString: String) : super(addressString)

    constructor(addressString: ByteArray) : super(addressString)

    /**
     * Returns this, so the packet type can be set inline while building an endpoint.
     */
    fun packageType(value: Int): XLinkEndPoint {
        this.packetType = value
        return this
    }

    companion object {
        /**
         * The getter builds a new instance on each access, so changes to one never reach the next.
         */
        val local: XLinkEndPoint
            get() = XLinkEndPoint("10.0.0.0")
    }

    /**
     * Returns the backing array itself, so writing to it changes this endpoint's address.
     */
    override fun getAddress(): ByteArray {
        return data
    }
}
