/*
 * Comparison token printed as <, constructible only from this package or subclasses.
 */
package com.ixmemex.evlador.eval;

public class LessThanOperator extends ComparisonOperator {
    protected LessThanOperator() {
        super("<");
    }
}
