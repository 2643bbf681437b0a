/*
 * Base token for comparison operators, which stores its symbol and returns it from toString.
 */
package com.ixmemex.evlador.eval;

public abstract class ComparisonOperator extends FormulaSymbols {
    private final String symbol;

    protected ComparisonOperator(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
