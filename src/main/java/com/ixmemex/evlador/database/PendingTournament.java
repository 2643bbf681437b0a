/*
 * Immutable key that matches sync results to stored tournaments. equals and hashCode both use only
 * the network and the number, so the two stay consistent for hash sets and maps.
 */
package com.ixmemex.evlador.database;

import java.util.Objects;

/**
 * A stored tournament waiting for its SharkScope sync: the network, the tournament number as the
 * room writes it and the local tournament id (-1 when not known). Equality ignores the local id,
 * so a result keyed by network and number finds its tournament.
 */
public class PendingTournament {

    private final int networkId;
    private final String tournamentId;
    private final int id;

    public PendingTournament(int networkId, String tournamentId, int id) {
        this.networkId = networkId;
        this.tournamentId = tournamentId;
        this.id = id;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PendingTournament other && networkId == other.networkId
                && Objects.equals(tournamentId, other.tournamentId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(networkId, tournamentId);
    }

    @Override
    public String toString() {
        // The local id appears only in the text form, so two equal keys can still print
        // differently, such as 3:123 (-1) and 3:123 (42).
        return networkId + ":" + tournamentId + " (" + id + ")";
    }
}
