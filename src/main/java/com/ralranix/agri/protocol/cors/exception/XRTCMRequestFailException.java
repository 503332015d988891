/*
 * Checked exception XRTCMTask throws once consecutive failed polls exceed its limit of 20.
 */
package com.ralranix.agri.protocol.cors.exception;

public class XRTCMRequestFailException extends Exception {
    public XRTCMRequestFailException(String message) {
        super(message);
    }
}
