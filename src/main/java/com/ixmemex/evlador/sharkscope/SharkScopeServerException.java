/*
 * SharkScopeException subtype that passes an error code and message straight to its parent.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeServerException extends SharkScopeException {
   public SharkScopeServerException(int code, String message) {
      super(code, message);
   }
}
