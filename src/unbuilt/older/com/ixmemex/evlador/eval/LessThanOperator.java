/*
 * Comparison operator term that prints as "<", with a protected constructor.
 */
package com.ixmemex.evlador.eval;

public class LessThanOperator extends ComparisonOperator {

  protected LessThanOperator() {
    super("<");
  }

}
