/*
 * Implementations supply only the message text, through getMessage.
 */
package com.ixmemex.evlador.diagnostics;

/**
 * A check of the computer or a poker client that can find a problem; the message says what is
 * wrong when it does.
 */
public interface Diagnostic {

    String getMessage();
}
