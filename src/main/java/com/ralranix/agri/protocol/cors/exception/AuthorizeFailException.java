/*
 * Checked exception that holds only a message string.
 */
package com.ralranix.agri.protocol.cors.exception;

public class AuthorizeFailException extends Exception {
    public AuthorizeFailException(String message) {
        super(message);
    }
}
