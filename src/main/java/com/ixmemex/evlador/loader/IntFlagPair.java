/*
 * LoaderEvent carrying a possibly null count as its value and a boolean flag reported as the
 * event's suppressed state.
 */
package com.ixmemex.evlador.loader;

public class IntFlagPair implements LoaderEvent {

    private final Integer count;
    private final boolean flag;

    public IntFlagPair(Integer count, boolean flag) {
        this.count = count;
        this.flag = flag;
    }

    public Integer getCount() {
        return count;
    }

    public boolean isFlag() {
        return flag;
    }

    @Override
    public Integer getValue() {
        return count;
    }

    @Override
    public boolean isSuppressed() {
        return flag;
    }
}
