/*
 * A SharkScopeException subtype with only a message, letting callers catch this case on its own.
 */
package com.ixmemex.evlador.sharkscope;

/**
 * SharkScope's results for a tournament cannot be used, e.g. the player's own entry is missing.
 */
public class SharkScopeFetchException extends SharkScopeException {

    public SharkScopeFetchException(String message) {
        super(message);
    }
}
