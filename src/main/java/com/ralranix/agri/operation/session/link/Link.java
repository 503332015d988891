/*
 * Holds what every transport shares: per-link traffic counters, the resolver that receive threads
 * read, and the single listener that onReceived forwards to. debug is silent unless
 * LinkGlobalSetting.DEBUG is on, while error always logs. Both tag their lines with the concrete
 * link's class name.
 */
package com.ralranix.agri.operation.session.link;

import android.util.Log;

import com.ralranix.agri.operation.session.core.IEndPoint;
import com.ralranix.agri.operation.session.core.ILink;
import com.ralranix.agri.operation.session.core.IPack;
import com.ralranix.agri.operation.session.core.IPackResolver;

/**
 * Base of every transport (USB, Wi-Fi, TCP, Emu, DT, Bluetooth, IoT). A subclass opens, closes and
 * sends; what it receives it hands to {@link #onReceived}, which passes the pack to the one
 * listener (the session). The data pack adapter, when set, cuts received bytes into packs.
 */
public abstract class Link implements ILink {

    /**
     * Final and used by a subclass's send and receive paths, so it is cleared with reset rather
     * than replaced.
     */
    private final LinkStatistics statistics = new LinkStatistics();
    private IPackResolver dataPackAdapter;
    private ILink.OnReceivedListener onReceivedListener;

    @Override
    public LinkStatistics getStatistics() {
        return statistics;
    }

    /** Cuts the received byte stream into packs; null means bytes are handed on raw. */
    public IPackResolver getDataPackAdapter() {
        return dataPackAdapter;
    }

    /**
     * getDataPackAdapter and getPackResolver both read this one field, so setting it changes what
     * later resolves use.
     */
    public void setDataPackAdapter(IPackResolver adapter) {
        this.dataPackAdapter = adapter;
    }

    /** The resolver in use, read by the receive threads. */
    public IPackResolver getPackResolver() {
        return dataPackAdapter;
    }

    public void setOnReceivedListener(ILink.OnReceivedListener listener) {
        this.onReceivedListener = listener;
    }

    /** Hands a received pack, from an unnamed source, to the listener. */
    protected void onReceived(IPack pack) throws InterruptedException {
        onReceived(pack, null);
    }

    /** Hands a received pack and where it came from to the listener. */
    protected void onReceived(IPack pack, IEndPoint endPoint) throws InterruptedException {
        // Read once into a local, so the null check and the call use the same listener even if
        // another thread replaces it meanwhile. With no listener set, the pack is dropped.
        ILink.OnReceivedListener listener = onReceivedListener;
        if (listener != null) {
            listener.onReceived(pack, endPoint);
        }
    }

    protected void debug(String message) {
        if (LinkGlobalSetting.DEBUG) {
            Log.d(getClass().getSimpleName(), message);
        }
    }

    protected void error(String message) {
        Log.e(getClass().getSimpleName(), message);
    }
}
