package com.xa.kit.widget.xrtk.cors.exception;

/**
 * Thrown by XRTCMTask after more than 20 failed requests in a row, which stops its loop.
 */
public class XRTCMRequestFailException extends Exception {
    /**
     * Constructs an {@code Exception} with the specified detail
     * message.
     *
     * @param message The detail message.
     */
    public XRTCMRequestFailException(String message) {
        super(message);
    }
}
