/*
 * Identifies a tournament by network id and number for equality, hashing and display, while
 * carrying the local id only as extra data.
 */
package com.ixmemex.evlador.model.tournaments;

import java.util.Objects;

/**
 * A tournament to sync with SharkScope: the network, the tournament number as the room writes it
 * and the local tournament id (-1 when it is not in the database). Equality ignores the local id.
 */
public class TournamentKey {

    private final int networkId;
    private final String number;
    /**
     * Left out of equals and hashCode, so keys for the same tournament with id -1 and with a real
     * id collide in a set.
     */
    private final int id;

    public TournamentKey(int networkId, String number, int id) {
        this.networkId = networkId;
        this.number = number;
        this.id = id;
    }

    public long getNetworkId() {
        return networkId;
    }

    public String getNumber() {
        return number;
    }

    public String getTournamentId() {
        return number;
    }

    public String getTournamentNumber() {
        return number;
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TournamentKey other && networkId == other.networkId && number.equals(other.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(networkId, number);
    }

    @Override
    public String toString() {
        // e.g. network 3 and number 123 print as 3:123.
        return networkId + ":" + number;
    }
}
