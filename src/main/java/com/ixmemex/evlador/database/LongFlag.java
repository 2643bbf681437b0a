package com.ixmemex.evlador.database;

/** A Java representation of a row with a (long, boolean) pair of values */
public class LongFlag {
    private final long value;
    private final boolean flag;

    public LongFlag(long value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public long getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }
}
