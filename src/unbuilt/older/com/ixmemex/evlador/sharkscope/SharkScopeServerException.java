/*
 * Server error exception whose code and message go unchanged to SharkScopeException.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeServerException extends SharkScopeException {

  public SharkScopeServerException(int code, String message) {
    super(code, message);
  }

}
