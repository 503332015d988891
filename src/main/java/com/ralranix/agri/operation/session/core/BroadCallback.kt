/*
 * Callback for a broadcast send that reports its start, each packet as it goes out, and the full
 * list of packets once finished.
 */
package com.ralranix.agri.operation.session.core

interface BroadCallback {


    /**
     * 发送开始
     */
    fun onBroadStarted(success: Boolean)

    /**
     * 发送完成
     *
     */
    fun onBroadFinished(pack: MutableList<ByteArray>)

    /**
     * 正在发送数据
     */
    fun onBroading(pack: ByteArray)

}
