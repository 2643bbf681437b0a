/*
 * A player query response that always reports FOUND as its status.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeFoundResponse extends SharkScopePlayerQueryResponse {
    @Override
    public SharkScopePlayerStatus getStatus() {
        return SharkScopePlayerStatus.FOUND;
    }
}
