package com.ixmemex.evlador.sharkscope;

/**
 * Response whose status is always FOUND.
 */
public class SharkScopePlayerQueryFoundResponse extends SharkScopePlayerQueryResponse {

  @Override
  public SharkScopePlayerStatus getStatus() {
    return SharkScopePlayerStatus.FOUND;
  }
}
