/*
 * Response for a player query still in progress; its status is always LOADING.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopePlayerQueryLoadingResponse extends SharkScopePlayerQueryResponse {

  @Override
  public SharkScopePlayerStatus getStatus() {
    return SharkScopePlayerStatus.LOADING;
  }
}
