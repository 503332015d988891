/*
 * A read-only envelope with no setters, so only reflection-based deserialization fills its fields.
 * A reply without status reads as 0, and a missing message or data stays null.
 */
package com.ralranix.geomatics.cloud.model.cloud;

/**
 * Envelope of the cloud replies: status, message and the payload. Which status means success
 * depends on the service (200 on the account services, 0 on the data-share ones).
 */
public class ApiResult<T> {
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResult{status=" + status + ", message='" + message + '\'' + ", data=" + data + '}';
    }
}
