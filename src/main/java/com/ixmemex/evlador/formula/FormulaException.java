package com.ixmemex.evlador.formula;

/**
 * Raised for a problem with a formula.
 */
public class FormulaException extends RuntimeException {

    /**
     * Unchecked, so callers are not forced to declare it.
     */
    public FormulaException(String message) {
        super(message);
    }
}
