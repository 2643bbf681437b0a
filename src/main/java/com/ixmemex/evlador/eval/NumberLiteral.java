/*
 * Numeric constant term in a rule expression, printed as its double value.
 */
package com.ixmemex.evlador.eval;

public class NumberLiteral extends Term {

    private final double value;

    public NumberLiteral(double value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
