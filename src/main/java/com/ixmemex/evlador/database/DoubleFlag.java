package com.ixmemex.evlador.database;

/** A Java representation of a row with a (double, boolean) pair of values */
public class DoubleFlag {
    private final double value;
    private final boolean flag;

    public DoubleFlag(double value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public double getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }
}
