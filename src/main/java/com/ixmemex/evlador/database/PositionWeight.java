/*
 * Pairs a position with a double weight; both are set once in the constructor and exposed only
 * through getters.
 */
package com.ixmemex.evlador.database;

import com.evlador.parser.model.Position;

public class PositionWeight {

    private final Position position;
    private final double weight;


    public PositionWeight(Position position, double weight) {
        this.position = position;
        this.weight = weight;
    }

    public Position getPosition() {
        return position;
    }

    public double getWeight() {
        return weight;
    }
}
