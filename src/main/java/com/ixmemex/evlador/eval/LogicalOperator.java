/*
 * Formula-symbol base for logical connectives; it adds no state or behaviour.
 */
package com.ixmemex.evlador.eval;

public class LogicalOperator extends FormulaSymbols {
}
