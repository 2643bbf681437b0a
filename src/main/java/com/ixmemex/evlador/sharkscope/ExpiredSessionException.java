package com.ixmemex.evlador.sharkscope;

/**
 * Signals an expired SharkScope session; handled like invalid credentials, by signing out.
 */
public class ExpiredSessionException extends SharkScopeException {
    /**
     * Creates a new exception.
     *
     * @param code the SharkScope error code
     * @param message explains the cause of the error
     */
    public ExpiredSessionException(int code, String message) {
        super(code, message);
    }
}
