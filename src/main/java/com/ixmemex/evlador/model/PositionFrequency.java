/*
 * Pairs a table position with a frequency value, holding one entry of a per-position breakdown.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.Position;

public class PositionFrequency {

    private final Position position;
    private final double frequency;

    public PositionFrequency(final Position position, final double frequency) {
        this.position = position;
        this.frequency = frequency;
    }

    public Position getPosition() {
        return position;
    }

    public double getFrequency() {
        return frequency;
    }
}
