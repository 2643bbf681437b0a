/*
 * Defines an unchecked exception that carries only a message and signals background work whose
 * failure goes unreported.
 */
package com.evlador.common.exceptions;

/**
 * A failure of background work that needs no report to the user, for example work cancelled
 * because its result is no longer wanted.
 */
public class IgnorableException extends RuntimeException {

    public IgnorableException(String message) {
        super(message);
    }
}
