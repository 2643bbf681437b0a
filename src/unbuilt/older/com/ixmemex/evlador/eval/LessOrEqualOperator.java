/*
 * Comparison operator term that prints as "<=", with a protected constructor.
 */
package com.ixmemex.evlador.eval;

public class LessOrEqualOperator extends ComparisonOperator {
  protected LessOrEqualOperator() {
    super("<=");
  }
}
