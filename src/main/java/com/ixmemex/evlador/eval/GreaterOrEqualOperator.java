/*
 * Comparison token whose printed symbol is the two-character string >=.
 */
package com.ixmemex.evlador.eval;

public class GreaterOrEqualOperator extends ComparisonOperator {
    public GreaterOrEqualOperator() {
        super(">=");
    }
}
