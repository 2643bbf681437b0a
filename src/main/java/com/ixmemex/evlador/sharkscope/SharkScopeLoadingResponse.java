/*
 * A player query response that always reports LOADING as its status.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeLoadingResponse extends SharkScopePlayerQueryResponse {
    @Override
    public SharkScopePlayerStatus getStatus() {
        return SharkScopePlayerStatus.LOADING;
    }
}
