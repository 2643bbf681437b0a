/*
 * Turns a part and a whole into a percentage.
 */
package com.ixmemex.evlador.statistics;

public class Percentages {
  public static double percentOf(double a, double b) {
    // Example: 3 of 12 gives 25.0. With b equal to zero, double division gives Infinity or NaN
    // instead of throwing.
    return 100 * a / b;
  }
}
