/*
 * Formula token holding a numeric literal as a double; toString uses String.valueOf, so 20 prints
 * as 20.0.
 */
package com.ixmemex.evlador.eval;

/**
* A token for numbers.
*/
public class NumberToken extends FormulaSymbols {
    private final double value;

    public NumberToken(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
