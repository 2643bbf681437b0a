/*
 * Term whose text form is the fixed symbol its subclass passes in.
 */
package com.ixmemex.evlador.eval;

public abstract class ComparisonOperator extends Term {

  private final String symbol;

  protected ComparisonOperator(String symbol) {
    this.symbol = symbol;
  }

  @Override
  public String toString() {
    return symbol;
  }
}
