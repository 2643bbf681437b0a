/*
 * Marks the SharkScope error that SharkScopeResponseHandler raises for ERROR_CODE_101002.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeRequestException extends SharkScopeException {
   public SharkScopeRequestException(int code, String message) {
      super(code, message);
   }
}
