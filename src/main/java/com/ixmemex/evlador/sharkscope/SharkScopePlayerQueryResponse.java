/*
 * Serializable base for player query responses; each subclass reports a player status.
 */
package com.ixmemex.evlador.sharkscope;

import java.io.Serializable;

public abstract class SharkScopePlayerQueryResponse implements Serializable {
    public abstract SharkScopePlayerStatus getStatus();
}
