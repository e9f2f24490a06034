/*
 * Unchecked exception holding only a message; the tasks declare it in their throws clauses.
 */
package com.ca.cdd.plugins.team_city.exceptions;

public class IllegalInputPropertiesException extends RuntimeException {

    public IllegalInputPropertiesException(String message) {
        super(message);
    }
}
