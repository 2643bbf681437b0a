/*
 * Comparison token printed as <=, constructible only from this package or subclasses.
 */
package com.ixmemex.evlador.eval;

public class LessOrEqualOperator extends ComparisonOperator {
    protected LessOrEqualOperator() {
        super("<=");
    }
}
