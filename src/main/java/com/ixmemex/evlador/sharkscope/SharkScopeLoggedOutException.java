/*
 * Marks the SharkScope error that SharkScopeResponseHandler raises for ERROR_CODE_101021.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeLoggedOutException extends SharkScopeException {
   public SharkScopeLoggedOutException(int code, String message) {
      super(code, message);
   }
}
