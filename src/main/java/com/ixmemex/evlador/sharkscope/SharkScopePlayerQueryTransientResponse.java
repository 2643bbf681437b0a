package com.ixmemex.evlador.sharkscope;

/**
 * A player-query answer that only holds until SharkScope has the player's figures, so it is not
 * kept in the cache.
 */
public abstract class SharkScopePlayerQueryTransientResponse extends SharkScopePlayerQueryResponse {
}
