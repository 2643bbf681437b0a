/*
 * Logical connective token whose printed form is the lowercase word or.
 */
package com.ixmemex.evlador.eval;

public class OrOperator extends LogicalOperator {
    @Override
    public String toString() {
        return "or";
    }
}
