/*
 * Passes only a message to SharkScopeException and adds no fields.
 */
package com.ixmemex.evlador.sharkscope;

/**
 * SharkScope's results for a tournament cannot be applied to it, e.g. the player's own entry is missing.
 */
public class SharkScopeDataException extends SharkScopeException {

    public SharkScopeDataException(String message) {
        super(message);
    }
}
