package com.ixmemex.evlador.sharkscope;

/**
 * Signals a server-side SharkScope failure, carrying its error code.
 */
public class ServerErrorException extends SharkScopeException {
    /**
     * Creates a new exception.
     *
     * @param code the SharkScope error code
     * @param message explains the cause of the error
     */
    public ServerErrorException(int code, String message) {
        super(code, message);
    }
}
