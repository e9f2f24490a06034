/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.ca.cdd.plugins.team_city.exceptions;

public class IllegalResponseStatusException extends RuntimeException {

    public IllegalResponseStatusException(String message) {
        super(message);
    }
}
