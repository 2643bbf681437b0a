/*
 * Three outcomes a diagnostic check can report, one of them undecided.
 */
package com.ixmemex.evlador.diagnostics;

public enum DiagnosticStatus {
  PASSED, FAILED, UNSURE
}
