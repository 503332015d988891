/*
 * Declares the reply side of one sent command, filled through setResult or setResultAsync. A
 * caller reads the reply by blocking with await and getResult, through a ResponseCall given to
 * getResultAsync, or through subscribed callbacks that dispatchSubscribe feeds. Reflection
 * exceptions thrown by a subscriber pass out of dispatchSubscribe to its caller. A ResponseCall
 * declares no checked exceptions.
 */
package com.ralranix.agri.operation.session.core;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Collects the reply to a sent command. The reply can be read by blocking, by callback or by
 * subscription.
 */
public interface IResponse {
    /**
     * Forwards the buffer to subscribers. Their callbacks may throw reflection exceptions.
     */
    void dispatchSubscribe(byte[] buffer) throws IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException;

    byte[] getResult();

    void getResultAsync(ResponseCall call);

    void setResult(byte[] buffer);

    void setResultAsync(byte[] buffer);

    List<IPack> getPacks();

    /**
     * Returns whether a result arrived within the given milliseconds.
     */
    boolean await(long timeoutMillions);

    void subscribe(SubscribeResultCallback callback);

    void unsubscribe(SubscribeResultCallback callback);

    /**
     * Clears state so the response can be reused.
     */
    void reset();

    interface SubscribeResultCallback {
        void onResult(byte[] buffer) throws IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException;
    }

    interface ResponseCall {
        void onResult(byte[] buffer);
    }
}
