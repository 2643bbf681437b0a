/*
 * Unchecked, message-less exception the range parser throws for text it cannot parse.
 */
package com.ixmemex.evlador.range;

public class RangeParseException extends RuntimeException {
}
