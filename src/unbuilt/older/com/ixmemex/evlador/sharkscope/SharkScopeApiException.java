/*
 * A SharkScopeException subclass that passes an error code and message straight to its parent.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeApiException extends SharkScopeException {

    public SharkScopeApiException(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

}
