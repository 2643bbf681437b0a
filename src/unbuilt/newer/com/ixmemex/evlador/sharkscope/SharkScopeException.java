/*
 * Unchecked exception type for this package; this declaration adds no members.
 */
package com.ixmemex.evlador.sharkscope;

public class SharkScopeException extends RuntimeException {
}
