/*
 * Wraps a single int result code as an immutable value.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeResultCode {

    private final int value;

    public SharkScopeResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
