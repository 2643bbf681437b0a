/*
 * Transient-response subtype whose status is always FOUND.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopePlayerQueryFoundResponse extends SharkScopePlayerQueryTransientResponse {

  @Override
  public SharkScopePlayerStatus getStatus() {
    return SharkScopePlayerStatus.FOUND;
  }
}
