/*
 * Unchecked wrapper that exporters throw around caught failures, keeping the cause.
 */
package com.ixmemex.evlador.export;

public class ExportException extends RuntimeException {

  public ExportException(Throwable cause) {
    super(cause);
  }
}
