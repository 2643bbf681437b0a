/*
 * Holds a bet limit's type and cap, both kept as raw strings.
 */
package com.ixmemex.evlador.positionfile.wpn;

public class BetLimit {
    String betType;
    String betCap;
}
