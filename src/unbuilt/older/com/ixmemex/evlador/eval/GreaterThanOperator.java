/*
 * Comparison term for ">", whose protected constructor allows only package or subclass creation.
 */
package com.ixmemex.evlador.eval;

public class GreaterThanOperator extends ComparisonOperator {

    protected GreaterThanOperator() {
        super(">");
    }

}
