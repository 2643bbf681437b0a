/*
 * A checked exception carrying only a message, which callers must declare or catch.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeCheckedException extends Exception {
    public SharkScopeCheckedException(String message) {
        super(message);
    }
}
