/*
 * LogicalOperator term whose text form is the word "or".
 */
package com.ixmemex.evlador.eval;

public class OrOperator extends LogicalOperator {

  @Override
  public String toString() {
    return "or";
  }

}
