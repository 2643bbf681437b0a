/*
 * Wraps one boolean that is set at construction and never changed.
 */
package com.ixmemex.evlador.filter;

public class BooleanFlag {

  private final boolean value;

  public BooleanFlag(boolean value) {
    this.value = value;
  }

  public boolean isValue() {
    return value;
  }
}
