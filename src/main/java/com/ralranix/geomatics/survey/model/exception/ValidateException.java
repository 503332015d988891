/*
 * Checked exception for a validation failure; its four constructors pass the message and cause
 * straight through to Exception.
 */
package com.ralranix.geomatics.survey.model.exception;

public class ValidateException extends Exception {

    public ValidateException() {
    }

    public ValidateException(String detailMessage) {
        super(detailMessage);
    }

    public ValidateException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ValidateException(Throwable throwable) {
        super(throwable);
    }
}
