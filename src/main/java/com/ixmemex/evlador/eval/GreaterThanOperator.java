/*
 * Comparison token printed as >, constructible only from this package or subclasses.
 */
package com.ixmemex.evlador.eval;

public class GreaterThanOperator extends ComparisonOperator {
    protected GreaterThanOperator() {
        super(">");
    }
}
