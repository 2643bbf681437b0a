/*
 * Passes a SharkScope error number and message to SharkScopeException.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeError extends SharkScopeException {
    
    public SharkScopeError(int errorNumber, String errorMessage) {
        super(errorNumber, errorMessage);
    }
}
