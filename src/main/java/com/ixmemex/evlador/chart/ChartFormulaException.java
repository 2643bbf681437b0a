/*
 * Unchecked exception that carries only a message.
 */
package com.ixmemex.evlador.chart;

/**
 * A custom chart formula that cannot be read; the message says why.
 */
public class ChartFormulaException extends RuntimeException {

    public ChartFormulaException(String message) {
        super(message);
    }
}
