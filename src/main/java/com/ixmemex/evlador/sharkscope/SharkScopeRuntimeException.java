/*
 * An unchecked exception with only the implicit no-argument constructor and no extra state.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeRuntimeException extends RuntimeException {

}
