/*
 * Immutable holder for a single count value, read through getCount.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeQuota {

    private final int count;

    public SharkScopeQuota(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
