/*
 * A read-only envelope with no setters, filled by deserialization. GeoApiHelp returns it
 * unchanged, so the status test lives in each caller.
 */
package com.ralranix.geomatics.cloud.model.geo;

/**
 * Envelope of the geo and image service replies. Status 0 means success on these services.
 */
public class GeoApiResult<T> {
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
        return "GeoApiResult{status=" + status + ", message='" + message + '\'' + ", data=" + data + '}';
    }
}
