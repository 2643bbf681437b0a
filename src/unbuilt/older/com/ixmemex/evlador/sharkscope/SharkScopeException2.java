/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeException2 extends Exception {
  public SharkScopeException2(String s) {
    super(s);
  }
}
