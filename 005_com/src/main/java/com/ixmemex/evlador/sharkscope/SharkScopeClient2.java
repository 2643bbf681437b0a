package com.ixmemex.evlador.sharkscope;

/**
 * The SharkScope HTTP client under the name the older callers use.
 */
public class SharkScopeClient2 extends SharkScopeHttpClient {
}
