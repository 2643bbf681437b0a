/*
 * Pairs a table position with a probability value, holding one entry of a per-position
 * distribution.
 */
package com.ixmemex.evlador.model;

import com.evlador.parser.model.Position;

public class PositionProbability {

    private final Position position;
    private final double probability;

    public PositionProbability(final Position position, final double probability) {
        this.position = position;
        this.probability = probability;
    }

    public Position getPosition() {
        return position;
    }

    public double getProbability() {
        return probability;
    }
}
