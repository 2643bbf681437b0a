/*
 * Signals that SharkScope rejected the supplied credentials, carrying its error code.
 */
package com.ixmemex.evlador.sharkscope;

public class InvalidCredentialsException extends SharkScopeException {
    public InvalidCredentialsException(int code, String message) {
        super(code, message);
    }
}
