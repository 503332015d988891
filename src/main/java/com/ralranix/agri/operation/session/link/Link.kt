package com.ralranix.agri.operation.session.link

import android.util.Log
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ILink
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IPackResolver

/**
 * Base of every transport (USB, Wi-Fi, TCP, Emu, DT, Bluetooth, IoT). A subclass opens, closes and
 * sends; what it receives it hands to [onReceived], which passes the pack to the one listener (the
 * session). The [dataPackAdapter], when set, cuts received bytes into packs.
 */
abstract class Link : ILink {

    override val statistics: LinkStatistics = LinkStatistics()

    /** Cuts the received byte stream into packs; null means bytes are handed on raw. */
    var dataPackAdapter: IPackResolver? = null

    /** The resolver in use, read by the receive threads. */
    val packResolver: IPackResolver?
        get() = dataPackAdapter

    private var onReceivedListener: ILink.OnReceivedListener? = null

    fun setOnReceivedListener(listener: ILink.OnReceivedListener?) {
        onReceivedListener = listener
    }

    /** Hands a received pack, and where it came from if known, to the listener. */
    @Throws(InterruptedException::class)
    protected fun onReceived(pack: IPack, endPoint: IEndPoint? = null) {
        onReceivedListener?.onReceived(pack, endPoint)
    }

    protected open fun debug(message: String) {
        if (LinkGlobalSetting.DEBUG) Log.d(javaClass.simpleName, message)
    }

    protected open fun error(message: String) {
        Log.e(javaClass.simpleName, message)
    }
}
