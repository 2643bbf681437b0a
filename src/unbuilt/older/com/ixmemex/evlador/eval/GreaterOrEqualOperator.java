/*
 * Comparison operator term constructed with the ">=" symbol.
 */
package com.ixmemex.evlador.eval;

public class GreaterOrEqualOperator extends ComparisonOperator {

    public GreaterOrEqualOperator() {
        super(">=");
    }
}
