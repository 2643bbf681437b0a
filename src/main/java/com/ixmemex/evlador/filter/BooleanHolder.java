/*
 * Wraps one boolean fixed at construction and returned by getFlag.
 */
package com.ixmemex.evlador.filter;

public class BooleanHolder {

    private final boolean flag;

    public BooleanHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

}
