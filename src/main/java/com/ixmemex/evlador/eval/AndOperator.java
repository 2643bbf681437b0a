/*
 * Logical operator term whose printed form is the keyword "and".
 */
package com.ixmemex.evlador.eval;

public class AndOperator extends LogicalOperator {

    public String toString() {
        return "and";
    }
}
