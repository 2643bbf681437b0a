/*
 * Common base type for logical operator terms, adding no members.
 */
package com.ixmemex.evlador.eval;

public class LogicalOperator extends Term {
}
