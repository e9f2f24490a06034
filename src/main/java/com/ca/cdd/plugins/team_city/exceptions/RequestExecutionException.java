/*
 * Checked exception that callers must catch or declare; it may wrap an underlying cause.
 */
package com.ca.cdd.plugins.team_city.exceptions;

public class RequestExecutionException extends Exception {
    public RequestExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestExecutionException(String message) {
        super(message);
    }
}
