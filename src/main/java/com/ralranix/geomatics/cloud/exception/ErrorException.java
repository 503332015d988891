/*
 * Checked exception that carries an integer error code along with the usual message and cause.
 */
package com.ralranix.geomatics.cloud.exception;

public class ErrorException extends Exception {
    private int errorCode;

    public ErrorException(int errorCode) {
        // With no message given, the text is built from the code, so code 401 gives "Error Code
        // 401".
        super("Error Code " + errorCode);
        this.errorCode = errorCode;
    }

    public ErrorException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorException(int errorCode, Throwable cause) {
        // super(cause) takes its message from the cause's toString.
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns this so the call can be chained, for example inside a throw statement.
     */
    public ErrorException setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }
}
