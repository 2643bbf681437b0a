/*
 * A checked exception that carries only a message and no cause.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeException2 extends Exception {

    public SharkScopeException2(String message) {
        super(message);
    }

}
