/*
 * Two values, in position and out of position, with no data or behaviour.
 */
package com.ixmemex.evlador.statistics;

public enum RelativePosition {

    IN_POSITION, OUT_OF_POSITION;
}
