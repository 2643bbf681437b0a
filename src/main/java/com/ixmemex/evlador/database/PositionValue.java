/*
 * Pairs a position with a double value; both are set once in the constructor and only read through
 * getters afterwards.
 */
package com.ixmemex.evlador.database;

import com.evlador.parser.model.Position;

public class PositionValue {

    private final Position position;
    private final double value;

    public PositionValue(Position position, double value) {
        this.position = position;
        this.value = value;
    }

    public Position getPosition() {
        return position;
    }

    public double getValue() {
        return value;
    }
}
