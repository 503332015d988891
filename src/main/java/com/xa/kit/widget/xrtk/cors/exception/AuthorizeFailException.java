package com.xa.kit.widget.xrtk.cors.exception;

/**
 * Checked exception that carries a detail message for an authorization failure.
 */
public class AuthorizeFailException extends Exception {

    /**
     * Constructs an {@code Exception} with the specified detail
     * message.
     *
     * @param message The detail message.
     */
    public AuthorizeFailException(String message) {
        super(message);
    }
}
