/*
 * Unchecked exception that only wraps a cause, so callers need not declare it.
 */
package com.ixmemex.evlador.export;

public class ExportException extends RuntimeException {

    public ExportException(Throwable cause) {
        super(cause);
    }
}
