/*
 * Serializable base for player query outcomes; concrete subclasses must supply getStatus.
 */
package com.ixmemex.evlador.sharkscope;

import java.io.Serializable;

public abstract class SharkScopePlayerQueryResponse implements Serializable {

  public abstract SharkScopePlayerStatus getStatus();
}
