/*
 * Serves as a value key for hands: two keys are equal exactly when both the network id and the
 * hand number match, and hashCode combines the same two fields, so keys work in hash maps and
 * sets.
 */
package com.ixmemex.evlador.database;

import java.util.Objects;

/**
 * Identifies a hand by its poker network and its hand number on that network.
 */
public final class HandKey {

    private final int networkId;
    private final long handNumber;

    public HandKey(int networkId, long handNumber) {
        this.networkId = networkId;
        this.handNumber = handNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HandKey)) {
            return false;
        }
        HandKey other = (HandKey) o;
        return networkId == other.networkId && handNumber == other.handNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(networkId, handNumber);
    }

    @Override
    public String toString() {
        // Network 3 with hand 12345 prints as 3:12345.
        return networkId + ":" + handNumber;
    }
}
