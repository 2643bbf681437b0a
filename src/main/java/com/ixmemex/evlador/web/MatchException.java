/*
 * An unchecked exception with a message and a cause; it adds nothing else to RuntimeException.
 */
package com.ixmemex.evlador.web;

/**
 * Thrown when a switch meets a value none of its cases expected.
 */
public class MatchException extends RuntimeException {

    public MatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
