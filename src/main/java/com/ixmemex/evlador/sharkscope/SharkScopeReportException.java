package com.ixmemex.evlador.sharkscope;

/**
 * Exception thrown when an error is returned in the Sharkscope response
 */
public class SharkScopeReportException extends RuntimeException {

  /**
   * Unchecked, so callers are not forced to handle report failures.
   */
  public SharkScopeReportException(String message) {
    super(message);
  }

  public SharkScopeReportException(String message, Throwable e) {
    super(message, e);
  }
}
