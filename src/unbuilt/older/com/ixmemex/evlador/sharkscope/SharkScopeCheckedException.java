/*
 * Checked exception whose message is the given name string.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeCheckedException extends Exception {
    public SharkScopeCheckedException(String name) {
        super(name);
    }
}
