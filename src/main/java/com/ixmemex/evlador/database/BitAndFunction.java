/*
 * Exposes a two-argument bitwise AND named BITAND; the sample arguments 4 and 4 evaluate to 4, and
 * the connection is never read.
 */
package com.ixmemex.evlador.database;

import java.sql.Connection;

public class BitAndFunction {
    public String getFunctionName() {
        return "BITAND";
    }

    public int getArgumentCount() {
        return 2;
    }

    public Object[] getSampleArguments() {
        return new Object[]{4, 4};
    }

    public Object evaluate(Object[] args, Connection c) {
        // Both arguments must be Integer, or the casts throw ClassCastException.
        return ((Integer) args[0]) & ((Integer) args[1]);
    }
}
