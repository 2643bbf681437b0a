/*
 * Three-way criterion: must be true, must be false, or ANY for no restriction.
 */
package com.ixmemex.evlador.filter;

public enum Tristate {
  TRUE,
  FALSE,
  ANY
}
