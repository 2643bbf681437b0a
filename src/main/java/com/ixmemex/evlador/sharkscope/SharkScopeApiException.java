/*
 * An exception that passes an API result code and text to SharkScopeException.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeApiException extends SharkScopeException {
    public SharkScopeApiException(int resultCode, String resultText) {
        super(resultCode, resultText);
    }
}
